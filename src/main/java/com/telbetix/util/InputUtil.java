package com.telbetix.util;

import it.zenviro.transformer.smeupobj.input.InputButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Helpers of the values and commands of a form.
 */
public final class InputUtil {

	private InputUtil() {
	}

	/** The value encoded as its field's EncodeTo says: BASE64 or URL (UTF-8); else as it is. */
	public static String encodeTo(String value, String encoding) {
		if (value == null) {
			return null;
		}
		// encoding must not be null. Names match in any case ("url" works too); any other name
		// returns the value unchanged.
		switch (encoding.toUpperCase()) {
			case "BASE64":
				return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
			case "URL":
				try {
					return URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			default:
				return value;
		}
	}

	/** The ExtParams of the command of that code, among the commands and their menus; null when none. */
	public static String searchExtParameters(List<InputButton> commands, String code) {
		if (commands == null) {
			return null;
		}
		for (InputButton b : commands) {
			// A matching command without ExtParams does not end the search: its children, then the
			// following commands, are searched. The search is depth first, so the first match in
			// list order wins.
			String found = b.getTelbetixObject().getCodice().equals(code) && b.getExtParams() != null ? b.getExtParams()
					: searchExtParameters(b.getChildren(), code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
