package com.telbetix.webui.css;

import it.zenviro.comp.gui.Webup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds to the page the basic styles: one for each background colour of the graphic cells' palette,
 * named "*B" and the colour's code (*B0 to *BH), so that a style can name a palette colour.
 */
public final class WebupBasicStylesGenerator {

	private static final Pattern HEX = Pattern.compile("background-color: #(\\p{XDigit}{2})(\\p{XDigit}{2})(\\p{XDigit}{2})");

	private WebupBasicStylesGenerator() {
	}

	public static void addBasicStylesToWebup(Webup webup) {
		for (String color : CSSStyleClassGenerator.COLORS) {
			// Only the hex colour the generator writes is read back; a colour whose CSS does not
			// match is skipped.
			Matcher m = HEX.matcher(CSSStyleClassGenerator.getStyleCSS("00" + color + "00", ""));
			if (m.find()) {
				Map<String, String> style = new LinkedHashMap<>();
				// Example: "#FF8000" gives "R255G128B000", three digits per channel.
				style.put("BackColor", String.format("R%03dG%03dB%03d", Integer.parseInt(m.group(1), 16),
						Integer.parseInt(m.group(2), 16), Integer.parseInt(m.group(3), 16)));
				// A style the page already has under that name is kept.
				webup.getStyles().putIfAbsent("*B" + color, style);
			}
		}
	}
}
