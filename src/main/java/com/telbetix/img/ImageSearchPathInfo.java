package com.telbetix.img;

import java.io.Serializable;

/**
 * One step of the search of an object's image: the kind of path tried (J1PATHFILE, J9FIL, J1URL),
 * where it came from (RIS: a folder variable, SER: the image service, URL), the path with its
 * variables and resolved, whether the file exists, when the step started and how long it took.
 */
public class ImageSearchPathInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tipoParam;

	private final String source;

	private final String path;

	private final String resolvedPath;

	private final String extension;

	private final boolean exist;

	private final long timestamp;

	private final long timeElapsed;

	public ImageSearchPathInfo(String tipoParam, String source, String path, String resolvedPath, String extension, boolean exist,
			long startMillis) {
		this.tipoParam = tipoParam;
		this.source = source;
		this.path = path;
		this.resolvedPath = resolvedPath;
		this.extension = extension;
		this.exist = exist;
		// The step's start in epoch milliseconds, not when this record was made.
		this.timestamp = startMillis;
		// The record is built at the end of a step, so the time taken runs up to this constructor.
		// For example, a step started at 1000 ms and built at 1250 ms gives 250.
		this.timeElapsed = System.currentTimeMillis() - startMillis;
	}

	public String getTipoParam() {
		return tipoParam;
	}

	public String getSource() {
		return source;
	}

	public String getPath() {
		return path;
	}

	public String getResolvedPath() {
		return resolvedPath;
	}

	public String getExtension() {
		return extension;
	}

	public boolean isExist() {
		return exist;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getTimeElapsed() {
		return timeElapsed;
	}
}
