package com.telbetix.webui.css.processors;

import it.zenviro.util.TelbetixUtils;

/**
 * The colour of a font style value.
 */
public final class FontColor {

	private FontColor() {
	}

	/** A colour code "R255G255B255" as a CSS colour. */
	public static String getColorFromValue(String value) {
		// Same conversion as BackColor, so both codes are read alike.
		return TelbetixUtils.getRGB(value);
	}
}
