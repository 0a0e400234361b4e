package com.telbetix.service;

/**
 * Turns object codes into names usable as one element of a file path.
 */
public final class FileUtility {

	private FileUtility() {
	}

	/** The text with the characters a file name can't hold (\ / : * ? " < > |) as "_"; "" for null. */
	public static String validateStringAsPath(String s) {
		// Each such character becomes one "_", e.g. "a/b:c" gives "a_b_c".
		return s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
