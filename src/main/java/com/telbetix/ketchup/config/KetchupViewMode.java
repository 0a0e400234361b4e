package com.telbetix.ketchup.config;

/**
 * How a component is drawn: with the page's own widgets (CLASSIC) or as a web component fed with
 * its JSON (KETCHUP).
 */
public enum KetchupViewMode {
	CLASSIC, KETCHUP;

	/** KETCHUP for "KETCHUP" or "KUP" (any case), else CLASSIC. */
	public static KetchupViewMode fromAttrValue(String value) {
		// The value is trimmed and its case ignored, so " kup " gives KETCHUP. Null, blank or
		// anything else gives CLASSIC.
		return value != null && ("KETCHUP".equalsIgnoreCase(value.trim()) || "KUP".equalsIgnoreCase(value.trim())) ? KETCHUP : CLASSIC;
	}
}
