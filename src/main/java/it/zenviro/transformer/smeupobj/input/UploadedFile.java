package it.zenviro.transformer.smeupobj.input;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;

/**
 * A file uploaded in a field, kept until the form is saved: its name and content.
 */
public class UploadedFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private byte[] content = new byte[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A fresh stream over the same bytes on each call, so the content can be read many times.
	 * Before any setStream it is empty.
	 */
	public InputStream getStream() {
		return new ByteArrayInputStream(content);
	}

	/** Reads the stream to its end. */
	public void setStream(InputStream stream) {
		try {
			// Reads the whole content into memory; the caller still owns the stream.
			content = IOUtils.toByteArray(stream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
