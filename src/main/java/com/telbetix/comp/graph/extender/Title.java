/*
 * Holds an optional title text and font size and writes each one that is present as a quoted
 * script assignment under the owner's prefix. Both start empty, so a new Title yields no lines.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Title extends ExtenderObject {
	private static final String TITLE_PREFIX = "title.";
	private Optional<String> fontSize;
	private Optional<String> text;

	public Title(String parentPrefix) {
		setParentPrefix(parentPrefix);
		fontSize = Optional.ofNullable((String) null);
		text = Optional.ofNullable((String) null);
	}

	/**
	 * @return the fontSize
	 */
	public Optional<String> getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(Optional<String> fontSize) {
		this.fontSize = fontSize;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// The font size gets pt appended, so 14 becomes fontSize = '14pt'. Pass the number alone,
		// or the unit appears twice.
		getFontSize().ifPresent(m -> props.add(getPrefix() + "fontSize = '" + m + "pt'"));
		getText().ifPresent(m -> props.add(getPrefix() + "text = '" + m + "'"));
		return props;
	}

	/**
	 * @return the text
	 */
	public Optional<String> getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(Optional<String> text) {
		this.text = text;
	}

	@Override
	public String getCurrentPrefix() {
		return TITLE_PREFIX;
	}
}
