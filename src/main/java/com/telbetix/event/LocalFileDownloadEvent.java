package com.telbetix.event;

import java.nio.file.Path;

/**
 * A file of the web application's machine to hand to the browser.
 */
public class LocalFileDownloadEvent {

	private final Path path;

	/**
	 * The path is kept as given, neither resolved nor checked to exist.
	 */
	public LocalFileDownloadEvent(Path path) {
		this.path = path;
	}

	public Path getPath() {
		return path;
	}
}
