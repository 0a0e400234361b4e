package it.zenviro.resources;

import java.io.Serializable;
import java.net.URL;

/**
 * A resource found for an object: a URL, or the path of a file kept by the provider, with its
 * content type when known.
 */
public class ExtendedResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ExtendedResourceType type;

	/**
	 * A URL or a String path, whichever constructor built it; check its class before casting.
	 */
	private final Object resource;

	private final String contentType;

	public ExtendedResource(ExtendedResourceType type, URL url) {
		this(type, url, null);
	}

	public ExtendedResource(ExtendedResourceType type, URL url, String contentType) {
		this.type = type;
		this.resource = url;
		this.contentType = contentType;
	}

	/**
	 * A path resource has no content type, so getContentType is null for it.
	 */
	public ExtendedResource(ExtendedResourceType type, String path) {
		this.type = type;
		this.resource = path;
		this.contentType = null;
	}

	public ExtendedResourceType getType() {
		return type;
	}

	/** The URL, or the path on the provider. */
	public Object getResource() {
		return resource;
	}

	/** The content type; null when not known. */
	public String getContentType() {
		return contentType;
	}
}
