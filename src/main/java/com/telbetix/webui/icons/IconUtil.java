package com.telbetix.webui.icons;

import com.telbetix.webui.css.CSSStyleClassGenerator;

/**
 * The CSS class of an icon named in canonical form: "J4;WEBICO;x" names the class x itself; any
 * other form gets the application's class for it ("-telbetix-" and the form, with "*", ";" and
 * "." as "_").
 */
public final class IconUtil {

	private static final String WEBICO = "J4;WEBICO;";

	private IconUtil() {
	}

	/** The CSS class of the icon; "" for none. */
	public static String getIconStyleClassFromCanonicalForm(String canonicalForm) {
		// A null or blank form gives "" rather than a class.
		if (canonicalForm == null || canonicalForm.trim().isEmpty()) {
			return "";
		}
		// The match is case-sensitive and untrimmed; "J4;WEBICO;" alone gives "".
		if (canonicalForm.startsWith(WEBICO)) {
			return canonicalForm.substring(WEBICO.length());
		}
		return CSSStyleClassGenerator.getSecureTelbetixStyleClass(canonicalForm, "");
	}
}
