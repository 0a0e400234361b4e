package com.telbetix.event;

/**
 * A file to hand to the browser: by its name where it is kept (the provider unless its firer says
 * otherwise), or as data to open in the page, with the object class that names it in a zip.
 */
public class FileDownloaderEvent {

	/** Where a file is: kept by the provider, by the web application, or given as data to open in the page. */
	public enum FileLocation {
		smeupprovider, webup, embedded
	}

	private String fileName;

	/**
	 * Defaults to the provider, so a firer that never calls setFileLocation gets a file kept by
	 * the provider.
	 */
	private FileLocation fileLocation = FileLocation.smeupprovider;

	/**
	 * The data of an embedded file; it stays null until set, whatever the location.
	 */
	private Object embeddedData;

	private String telbetixClass;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FileLocation getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(FileLocation fileLocation) {
		this.fileLocation = fileLocation;
	}

	/** The data of an embedded file. */
	public Object getEmbeddedData() {
		return embeddedData;
	}

	public void setEmbeddedData(Object embeddedData) {
		this.embeddedData = embeddedData;
	}

	/** The object class of the file ("J1;PATHFILE", "J9;") that names its entry in a zip. */
	public String getTelbetixClass() {
		return telbetixClass;
	}

	public void setTelbetixClass(String telbetixClass) {
		this.telbetixClass = telbetixClass;
	}
}
