package it.zenviro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of the provider's values.
 */
public final class TelbetixUtils {

	private static final Pattern RGB = Pattern.compile("R(\\d{1,3})G(\\d{1,3})B(\\d{1,3})");

	private TelbetixUtils() {
	}

	/** A colour code "R255G000B000" as "rgb(255, 0, 0)"; any other value as it is. */
	public static String getRGB(String code) {
		// Null matches nothing and is returned as null.
		Matcher m = RGB.matcher(code == null ? "" : code.trim());
		if (!m.matches()) {
			return code;
		}
		// "R255G000B000" gives rgb(255, 0, 0), since parseInt drops leading zeros. Values above
		// 255, such as R999, pass through unchanged.
		return "rgb(" + Integer.parseInt(m.group(1)) + ", " + Integer.parseInt(m.group(2)) + ", " + Integer.parseInt(m.group(3)) + ")";
	}
}
