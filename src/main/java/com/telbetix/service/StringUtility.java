package com.telbetix.service;

/**
 * Small string checks of the image and folder services.
 */
public final class StringUtility {

	private StringUtility() {
	}

	/** Null, empty or blank. */
	public static boolean isEmptyString(String s) {
		// trim drops every character up to the space, so tabs and line ends count as blank.
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotEmptyString(String s) {
		return !isEmptyString(s);
	}

	/** The text without its trailing blanks; "" for null. */
	public static String rightTrim(String s) {
		// Only the end is trimmed: "  a  " gives "  a".
		return s == null ? "" : s.replaceAll("\\s+$", "");
	}
}
