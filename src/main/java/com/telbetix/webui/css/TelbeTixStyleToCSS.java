/*
 * Turns a named style into one string of CSS declarations, each ending in !important.
 * fromClassToCSS asks CSSStyleClassGenerator for the style's background, colour and border radius
 * as seen from a component, then adds font declarations from the style map found on the component
 * or else on its page. fromClassToCSSFromStylesContainer reads everything from one container's
 * map. Both end with fontCss, so font declarations come last.
 */
package com.telbetix.webui.css;

import com.telbetix.webui.css.processors.FontColor;

import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.util.TelbetixUtils;

import java.io.Serializable;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

/**
 * The CSS declarations of a named style (BackColor, FontColor, FontBold, FontItalic, FontULine,
 * BorderRadius), the style looked up from a component up to the page.
 */
@ApplicationScoped
public class TelbeTixStyleToCSS implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each lookup that returns null adds nothing, so a style with only a background gives just
	 * "background-color: ... !important;".
	 */
	public String fromClassToCSS(String styleName, TelbetixUIComponent ctx) {
		StringBuilder css = new StringBuilder();
		String background = CSSStyleClassGenerator.getBackgroundColorFromStyle(ctx, styleName);
		if (background != null) {
			css.append("background-color: ").append(background).append(" !important;");
		}
		String color = CSSStyleClassGenerator.getColorFromStyle(ctx, styleName, null);
		if (color != null) {
			css.append("color: ").append(color).append(" !important;");
		}
		String radius = CSSStyleClassGenerator.getBorderRadiusStyle(ctx, styleName);
		if (radius != null) {
			css.append("border-radius: ").append(radius).append(" !important;");
		}
		// The font flags come from the component's own styles when it is a StylesContainer holding
		// this name, otherwise from its page; with neither, style stays null and fontCss adds
		// nothing.
		StylesContainer container = ctx instanceof StylesContainer ? (StylesContainer) ctx : null;
		Map<String, String> style = container == null ? null : container.getStyles().get(styleName);
		if (style == null && ctx != null && ctx.getWebup() != null) {
			style = ctx.getWebup().getStyles().get(styleName);
		}
		return css.append(fontCss(style)).toString();
	}

	/** The declarations of a style of the container. */
	public String fromClassToCSSFromStylesContainer(String styleName, StylesContainer container) {
		// A null container or a missing name returns "" without looking at any other source,
		// unlike fromClassToCSS.
		Map<String, String> style = container == null ? null : container.getStyles().get(styleName);
		if (style == null) {
			return "";
		}
		StringBuilder css = new StringBuilder();
		if (style.get("BackColor") != null) {
			css.append("background-color: ").append(TelbetixUtils.getRGB(style.get("BackColor"))).append(" !important;");
		}
		if (style.get("FontColor") != null) {
			css.append("color: ").append(FontColor.getColorFromValue(style.get("FontColor"))).append(" !important;");
		}
		if (style.get("BorderRadius") != null) {
			css.append("border-radius: ").append(style.get("BorderRadius")).append(" !important;");
		}
		return css.append(fontCss(style)).toString();
	}

	private static String fontCss(Map<String, String> style) {
		if (style == null) {
			return "";
		}
		StringBuilder css = new StringBuilder();
		// Only the text "Yes", in any case, counts: FontBold=yes and FontItalic=No give just
		// "font-weight: bold !important;".
		if ("Yes".equalsIgnoreCase(style.get("FontBold"))) {
			css.append("font-weight: bold !important;");
		}
		if ("Yes".equalsIgnoreCase(style.get("FontItalic"))) {
			css.append("font-style: italic !important;");
		}
		if ("Yes".equalsIgnoreCase(style.get("FontULine"))) {
			css.append("text-decoration: underline !important;");
		}
		return css.toString();
	}
}
