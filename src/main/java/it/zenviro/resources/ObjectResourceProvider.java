package it.zenviro.resources;

import java.util.Locale;

/**
 * Finds the resource of an object (type, parameter, code); when it has none, the one of the
 * provider's default name.
 */
public abstract class ObjectResourceProvider {

	/**
	 * Falls back once to the default name's resource, and returns null when that has none either.
	 */
	public ExtendedResource getResource(String... params) {
		ExtendedResource resource = getSpecificResource(params);
		return resource != null ? resource : getSpecificResource(getDefault());
	}

	protected abstract ExtendedResource getSpecificResource(String... params);

	/** The name of the resource used when an object has none. */
	protected abstract String getDefault();

	/** The content type of a file extension. */
	protected String calculateContentType(String extension) {
		// Any other extension becomes image/ plus the extension in lower case: "PNG" gives
		// image/png.
		switch (extension.toLowerCase(Locale.ROOT)) {
			case "svg":
				return "image/svg+xml";
			case "jpg":
				return "image/jpeg";
			default:
				return "image/" + extension.toLowerCase(Locale.ROOT);
		}
	}
}
