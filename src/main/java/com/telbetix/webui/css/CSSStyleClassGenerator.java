package com.telbetix.webui.css;

import com.telbetix.util.BoxExbUtil;
import com.telbetix.webui.css.processors.FontColor;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.util.TelbetixUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.Map;

import javax.enterprise.inject.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper per la generazione di classi CSS Telbetix
 */
@Model
public class CSSStyleClassGenerator {
	private static final Logger LOGGER = LoggerFactory.getLogger(CSSStyleClassGenerator.class);

	private static final String BACKGROUND_PATTERN = "background-color: %s !important;";

	public static String TELBETIX_CLASS_PREFIX = "-telbetix-";
	
	
	/**
	 * Restituisce la classe CSS di stile "cella" corretta passando l'oggetto.
	 * Ad esempio determina la stringa (classe CSS) -telbetix-cell-G-... (nomedelloggetto)
	 * @param so l'oggetto di cui si vuole la classe CSS di stile "cella"
	 * @return la classe CSS di stile per la cella corrispondente
	 */
	public String getObjCssClass(TelbetixObject so) {

		String buttonIcon = BoxExbUtil.buttonIcon(so);

		if (buttonIcon.trim().isEmpty()) {
			return "";
		}

		// A "J4;WEBICO;" icon already names its CSS class, so the remainder is returned as is with
		// no prefix or sanitising.
		if (buttonIcon.startsWith("J4;WEBICO;")) {
			return buttonIcon.substring("J4;WEBICO;".length());
		}

		if (BoxExbUtil.isOpenBracket(so.getCodice())) {
			// An open-bracket code is tagged ";icon" when its "M" variable is empty and ";image"
			// otherwise; the ";" later becomes "_" in the class name.
			if (BoxExbUtil.getVariableValue(so.getCodice(), "M").isEmpty()) {
				buttonIcon += ";icon";
			} else {
				buttonIcon += ";image";
			}
		}

		return getSecureTelbetixStyleClass(buttonIcon, "");
	}
	
	/**
	 * The doubled single quotes and '{' are MessageFormat escaping; {0} is the style and {1} the
	 * optional "-compId" suffix.
	 */
	public static final String WIDGET_CLASS_RULE = ".-telbetix-cell-G-{0}{1} > .ui-widget '{'";
	
	public static final String CLASS_RULE = ".-telbetix-cell-G-{0}{1}, .-telbetix-cell-G-{0}{1} > .ui-widget '{'";
	
	static final String[] COLORS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H"};


	// prefisso fisso, non dipende da TELBETIX_CLASS_PREFIX
	public static String getSecureCellGClass(String styleClass, String compId) {
		// The compId suffix is appended before the replacement, so "*", ";" and "." in both parts
		// become "_", e.g. "1.2" with "X" gives "-telbetix-cell-G-1_2-X".
		return "-telbetix-cell-G-" + styleClass.trim()
				.concat(compId.equals("") ? "" : "-".concat(compId))
				.replaceAll("[*;.]", "_");
	}
	
	// wrapper di istanza
	public String getCellGClass(String styleClass, TelbetixUIComponent comp) {
		return getSecureCellGClass(styleClass, comp);
	}

	// wrapper 
	public static String getSecureCellGClass(String styleClass, TelbetixUIComponent comp) {
		// Null or blank style gives "" so callers can concatenate the result without checks.
		return (null != styleClass && !styleClass.trim().equals("")) ? 
						getSecureCellGClass(styleClass, findStylePostFix(styleClass, comp)) : "";
	}

	/** Determina il suffisso se esiste uno stile con "nome" stileName su comp o su un suo contenitore */
	public static String findStylePostFix(String styleNameOrig, TelbetixUIComponent comp) {
		final String styleName = styleNameOrig.trim();
		StylesContainer c;
		c = null;
		if (comp instanceof StylesContainer) {
			c = (StylesContainer) comp;
		} else if (null != comp.getSection()) {
			// Without a StylesContainer, the section's parent component is cast directly; a parent
			// of another type throws ClassCastException. comp must not be null.
			c = (StylesContainer) comp.getSection().getParentComponent();
		}
		// Search order is the container first, then its ancestors in list order; the first one
		// defining the style supplies its class id, and no match gives "".
		if (null != c) {
			if (c.getStyles() != null && c.getStyles().size() > 0) {
				if (c.getStyles().entrySet().stream()
						.filter(e -> e.getKey().equals(styleName)).count() > 0) {
					return c.getClassId();
				}
			}
			if (c.getStylesContainerAncestors() != null)
				for (StylesContainer sc : c.getStylesContainerAncestors())
					if (sc.getStyles() != null && sc.getStyles().entrySet().stream()
							.filter(e -> e.getKey().equals(styleName)).count() > 0) {
						return sc.getClassId();
					}
		}
		return "";
	}

	public static String getSecureTelbetixStyleClass(String styleClass, String compId) {
		return TELBETIX_CLASS_PREFIX + styleClass.trim()
				.concat(compId.equals("") ? "" : "-".concat(compId))
				.replaceAll("[*;.]", "_");
	}
	
	/** 
	 * Costruisce la classe CSS per gli stili con FONT_COLOR x 
	 * FONT_DECORATION x BACK_COLOR x FONT
	 * @param sCellG - Stile della cella di 5 caratteri (es: 00000)
	 * @param compId - Suffisso del componente, vuoto se assente
	 * @return - La classe associata allo stile richiesto
	 */
	public static StringBuilder getStyleCSS(String sCellG, String compId) {
		// Any length other than 5 yields an empty builder, not a partial rule.
		if (sCellG.length() != 5) return new StringBuilder();
		StringBuilder ris = new StringBuilder(MessageFormat.format(CLASS_RULE, sCellG, 
				"".equals(compId) ? "" : "-".concat(compId)
						));
		// Only the first four characters produce CSS; the fifth affects only the class name, so
		// main emits two rules with identical bodies for each 0 and 1 value.
		for(int i = 0; i < sCellG.length(); i++) {
			switch(i) {
			case 0:
				ris.append(getFontColorCss(sCellG.charAt(i)));
				break;
			case 1:
				ris.append(getFontDecorationCss(sCellG.charAt(i)));
				break;
			case 2:
				ris.append(getBackgroundColorCss(sCellG.charAt(i)));
				break;
			case 3: // Stampa il font
				ris.append(getFontCss(sCellG.charAt(i)));
				break;
			}
		}
		ris.append(" }");
		return ris;
	}
	
	/** Restituisce lo stile relativo al font da usare
	 * <p> Font1 = "Courier New", Courier, monospace
	 * <p> Font2 = "Lucida Sans Unicode", "Lucida Grande", sans-serif
	 * <p> Font3 = Arial, Helvetica, sans-serif
	 * <p> altri = nessuno stile
	 * @param c codice che identifica il font
	 * @return stringa css relativa al font
	 */
	private static String getFontCss(char c) {
		String ris;
		switch (c) {
			case '1':
				ris = "font-family: \"Courier New\", Courier, monospace !important;";
				break;
			case '2':
				ris = "font-family: \"Lucida Sans Unicode\", \"Lucida Grande\", sans-serif !important;";
				break;
			case '3':
				ris = "font-family: Arial, Helvetica, sans-serif !important;";
				break;
			default:
				ris = "";
				break;
		}
		return ris;
	}
	
	/** Restituisce lo stile relativo alla decorazione del font
	 * <p> Desc1 = bold (Grassetto)
	 * <p> Desc2 = italic (Corsivo)
	 * <p> Desc3 = underline (Sottolineato)
	 * @param c codice che identifica lo stile decorativo del font
	 * @return stringa css relativo allo stile decorativo del font
	 */
	private static String getFontDecorationCss(char c) {
		String ris;
		switch (c) {
			case '1':
				ris = "font-weight: bold !important;";
				break;
			case '2':
				ris = "font-style: italic !important;";
				break;
			case '3':
				ris = "text-decoration: underline !important;";
				break;
			default:
				ris = "";
				break;
		}
		return ris;
	}
	
	/**
	 * Cerca la mappa dello stile sul componente, poi sui suoi antenati, infine sul webup
	 * @param style il nome dello stile
	 * @param comp il componente da cui partire
	 * @return la mappa dello stile o null
	 */
	private static Map<String, String> getStyleMapFromComp(String style, TelbetixUIComponent comp) {

		if (style == null) return null;
		
		Map<String, String> styleMap = null;

		// The lookup goes component, then the first ancestor holding the style, then the webup; an
		// earlier level always wins.
		if ((comp instanceof StylesContainer) && ((StylesContainer) comp).getStyles() != null) {
			styleMap = ((StylesContainer) comp).getStyles().get(style);
		}

		if (styleMap == null) {

			// findAny on a sequential stream returns the first match here, keeping the
			// nearest-ancestor order only if getAncestors lists the nearest first.
			styleMap = comp.getAncestors().stream()
					.filter(c -> c instanceof StylesContainer)
					.map(c -> ((StylesContainer) c))
					.filter(c -> c.getStyles() != null)
					.map(c -> c.getStyles().get(style))
					.filter(s -> s != null)
					.findAny()
					.orElse(null);
		}

		if (styleMap == null && comp.getWebup() != null && comp.getWebup().getStyles() != null) {
			styleMap = comp.getWebup().getStyles().get(style);
		}

		return styleMap;
	}

	/**
	 * Restituisce il colore di sfondo RGB dello stile, o null
	 */
	public static String getBackgroundColorFromStyle(TelbetixUIComponent comp, String style) {

		Map<String, String> styleMap = getStyleMapFromComp(style, comp);

		if (styleMap != null) {
			String bgColor = styleMap.get("BackColor");
			if (bgColor != null) return TelbetixUtils.getRGB(bgColor);
		}			

		return null;
	}

	/**
	 * Restituisce il colore del font dello stile, o defaultColor
	 */
	public static String getColorFromStyle(TelbetixUIComponent comp, String style, String defaultColor) {
		
		// Checked before the lookup so a null style returns the caller's default instead of null.
		if (style == null) return defaultColor;
		
		Map<String, String> styleMap = getStyleMapFromComp(style, comp);

		if (styleMap != null) {
			String fontColor = styleMap.get("FontColor");
			// FontColor values are converted through FontColor, while BackColor goes through
			// TelbetixUtils.getRGB.
			if (fontColor != null) return FontColor.getColorFromValue(fontColor);
		}			

		return defaultColor;
	}

	/**
	 * Restituisce il border radius dello stile, o null
	 */
	public static String getBorderRadiusStyle(TelbetixUIComponent comp, String style) {

		Map<String, String> styleMap = getStyleMapFromComp(style, comp);

		if (styleMap != null) {
			// The variable name says font colour, but it holds the BorderRadius value, returned
			// unchanged.
			String fontColor = styleMap.get("BorderRadius");
			if (fontColor != null) return fontColor;
		}			

		return null;
	}

	/**
	 * Restituisce lo stile relativo al colore del FONT:
	 * <p> 0 = #000000
	 * <p> 1 = #6C7A89
	 * <p> 2 = #3A539B
	 * <p> 3 = #C0392B
	 * <p> 4 = #C0C0C0
	 * <p> 5 = #FFFFFF
	 * @param c - Codice colore del font
	 * @return - Stringa relativa al colore del font senza le parentesi graffe
	 */
	private static String getFontColorCss(char c) {
		String ris;
		switch (c) {
			case '0':
				ris = "color: #000000 !important;";
				break;
			case '1':
				ris = "color: #6C7A89 !important;";
				break;
			case '2':
				ris = "color: #3A539B !important;";
				break;
			case '3':
				ris = "color: #C0392B !important;";
				break;
			case '4':
				ris = "color: #C0C0C0 !important;";
				break;
			case '5':
				ris = "color: #FFFFFF !important;";
				break;
			default:
				ris = "";
				break;
		}
		return ris;
	}

	/**
	 * Restituisce lo stile relativo al colore di sfondo, codici [0..H]
	 *
	 * @param c - Codice colore di sfondo
	 * @return - Stringa relativa al colore di sfondo senza le parentesi graffe
	 */
	private static String getBackgroundColorCss(char c) {
		String ris;
		switch (c) {

			case '0':
				ris = String.format(BACKGROUND_PATTERN, "#FFFFFF");
				break;
			case '1':
				ris = String.format(BACKGROUND_PATTERN, "#D5ECF7");
				break;
			case '2':
				ris = String.format(BACKGROUND_PATTERN, "#59ABE3");
				break;
			case '3':
				ris = String.format(BACKGROUND_PATTERN, "#446CB3");
				break;
			case '4':
				ris = String.format(BACKGROUND_PATTERN, "#9B59B6");
				break;
			case '5':
				ris = String.format(BACKGROUND_PATTERN, "#F1A9A0");
				break;
			case '6':
				ris = String.format(BACKGROUND_PATTERN, "#E74C3C");
				break;
			case '7':
				ris = String.format(BACKGROUND_PATTERN, "#CF000F");
				break;
			case '8':
				ris = String.format(BACKGROUND_PATTERN, "#C0392B");
				break;
			case '9':
				ris = String.format(BACKGROUND_PATTERN, "#95A5A6");
				break;
			case 'A':
				ris = String.format(BACKGROUND_PATTERN, "#F5D76E");
				break;
			case 'B':
				ris = String.format(BACKGROUND_PATTERN, "#F7CA18");
				break;
			case 'C':
				ris = String.format(BACKGROUND_PATTERN, "#F7CA18");
				break;
			case 'D':
				ris = String.format(BACKGROUND_PATTERN, "#F39C12");
				break;
			case 'E':
				ris = String.format(BACKGROUND_PATTERN, "#90C695");
				break;
			case 'F':
				ris = String.format(BACKGROUND_PATTERN, "#26A65B");
				break;
			case 'G':
				ris = String.format(BACKGROUND_PATTERN, "#019875");
				break;
			case 'H':
				ris = String.format(BACKGROUND_PATTERN, "#36D7B7");
				break;
			default:
				ris = "";
				break;
		}
		return ris;
	}

	/**
	 * Genera il file cells.css con tutte le classi di stile cella
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		StringBuilder css = new StringBuilder("/* Generated by CSSStyleClassGenerator.java - Do not modify, or I'll cut your hands. */");
		css.append(System.getProperty("line.separator"));

		// The loops cover 6 font colours × 4 decorations × 18 backgrounds × 4 fonts × 2 = 3456
		// rules, matching the codes the per-character switches accept.
		for(int fontcolor = 0; fontcolor <= 5; fontcolor++) {
			for(int decoration = 0; decoration <= 3; decoration++) {
				for (String color : COLORS) {
					for(int font = 0; font <= 3; font++) {
						for(int continua = 0; continua <= 1; continua++) {
							css.append(getStyleCSS(fontcolor + "" + decoration + "" + color + "" + font + "" + continua, ""));
							css.append(System.getProperty("line.separator"));
						}
					}
				}
			}
		}

		css.append(".-telbetix-cell-G-_BOLD { font-weight: bold !important; }");
		css.append(System.getProperty("line.separator"));
		css.append(".-telbetix-cell-G-_ERROR { color: white !important; background-color: red !important; }");
		css.append(System.getProperty("line.separator"));
		css.append(".-telbetix-cell-G-_ITALIC { font-style: italic !important; }");
		css.append(System.getProperty("line.separator"));
		css.append(".-telbetix-cell-G-_UNDERLINE { text-decoration: underline !important; }");

		Path sourcePath = Paths.get(System.getProperty("java.io.tmpdir"), "cells.css");

		try {
			Files.write(sourcePath, css.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
			LOGGER.info("file creato correttamente.");
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Exits the JVM even after a write failure, with status 0.
        System.exit(0);
	}

	public static enum FontStyle {

		FONT0("SCH"),
		FONT1("TRE"),
		FONT2("ACC");

		private final String css;

		FontStyle(String css) {
			this.css = css;
		}

		public String getCss() {
			return this.css;
		}
	}

	
}
