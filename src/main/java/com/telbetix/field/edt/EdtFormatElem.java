/*
 * Lists editor formatting options, each with a format name, an optional fixed value and a flag.
 * getFromSetupValue maps a configured name to an entry, and getHtmlClass prefixes the name with
 * "ql-", so CODE_BLOCK gives "ql-code-block".
 */
package com.telbetix.field.edt;

import java.util.Arrays;

public enum EdtFormatElem {

	BACKGROUND("background", null, true),
	BOLD("bold", null, false),
	COLOR("color", null, true),
	FONT("font", null, true),
	INLINE_CODE("code", null, false),
	ITALIC("italic", null, false),
	LINK("link", null, false),
	SIZE("size", null, true),
	STRIKETHROUGH("strike", null, false),
	UNDERLINE("underline", null, false),

	BLOCKQUOTE("blockquote", null, false),
	HEADER_H1("header", "1", false),
	HEADER_H2("header", "2", false),
	INDENT_MINUS("indent", "-1", false),
	INDENT_PLUS("indent", "+1", false),
	LIST_ORDERED("list", "ordered", false),
	LIST_BULLET("list", "bullet", false),
	TEXT_ALIGNMENT("align", null, true),
	TEXT_DIRECTION("direction", null, false),

	CODE_BLOCK("code-block", null, false),
	FORMULA("formula", null, false),
	IMAGE("image", null, false),
	VIDEO("video", null, false);

	/**
	 * Matching ignores case, so "Bold" finds BOLD. A null or unknown name gives null, and a name
	 * shared by two entries (header, indent, list) returns either one of them.
	 */
	public static final EdtFormatElem getFromSetupValue(String setupValue) {
		return Arrays.asList(EdtFormatElem.values()).stream()
				.filter(fe -> fe.getClazz().equalsIgnoreCase(setupValue))
				.findAny().orElse(null);
	}

	private final String clazz;
	private final String value;
	/**
	 * True only for background, color, font, size and align.
	 */
	private final boolean select;
	
	private EdtFormatElem(String clazz, String value, boolean select) {
		this.clazz = clazz;
		this.value = value;
		this.select = select;
	}
	
	public String getClazz() {
		return clazz;
	}

	public String getHtmlClass() {
		return "ql-" + getClazz();
	}

	public String getValue() {
		return value;
	}
	
	public boolean isSelect() {
		return select;
	}

}
