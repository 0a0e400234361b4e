package it.zenviro.comp.eml;

import java.io.File;
import java.io.Serializable;

/**
 * A part of an e-mail kept in a temporary file: an attachment, or an image the body shows
 * (embedded).
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * A file inside its own temporary directory; Eml.close deletes both.
	 */
	private final File tmp;

	/**
	 * True for a part with a Content-ID whose disposition is not attachment.
	 */
	private final boolean embedded;

	public Attachment(String name, File tmp, boolean embedded) {
		this.name = name;
		this.tmp = tmp;
		this.embedded = embedded;
	}

	public String getName() {
		return name;
	}

	public File getTmp() {
		return tmp;
	}

	public boolean isEmbedded() {
		return embedded;
	}
}
