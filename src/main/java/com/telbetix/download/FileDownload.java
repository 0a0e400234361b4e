/*
 * Holds one queued download: display name, link and class tag. DownloadController queues these,
 * and addZipEntry names zip entries from them.
 */
package com.telbetix.download;

import java.io.Serializable;

public class FileDownload implements Serializable {

	private static final long serialVersionUID = 1L;

	final String link;
	final String name;
	/**
	 * Selects how addZipEntry cuts the entry name; may be null or "", and both fall back to the
	 * trimmed name.
	 */
	final String telbetixClass;

	public FileDownload(String name, String link, String telbetixClass) {
		this.link = link;
		this.name = name;
		this.telbetixClass = telbetixClass;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public String getTelbetixClass() {
		return telbetixClass;
	}

}
