package com.telbetix.event;

/**
 * A file to hand to the browser, by its name on the provider.
 */
public class FileDownloaderEvent {

	/** Where a file is: kept by the provider, by the web application, or given as data to open in the page. */
	public enum FileLocation {
		smeupprovider, webup, embedded
	}

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public FileLocation getFileLocation() {
		return FileLocation.smeupprovider;
	}

	/** The data of an embedded file: none here. */
	public Object getEmbeddedData() {
		return null;
	}

	/** The object class of the file ("J1;PATHFILE", "J9;") that names its entry in a zip: none here. */
	public String getTelbetixClass() {
		return null;
	}
}
