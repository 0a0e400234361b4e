package com.telbetix.comp.edt;

import java.io.Serializable;

/**
 * A suggestion for an attribute of a tag: its text (NAME( or NAME=" as written), the text shown and
 * how its value is written: "(" in parentheses, "\"" in quotes, "D" right after the name.
 */
public class SuggestionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	private final String displayText;

	public SuggestionItem(String text, String displayText) {
		this.text = text;
		this.displayText = displayText;
	}

	public String getText() {
		return text;
	}

	public String getDisplayText() {
		return displayText;
	}

	/** From the end of the text: "(" for NAME(, "\"" for NAME=", else "D". */
	public String getFormat() {
		// The parenthesis is checked first: COLOR( gives (, COLOR=" gives a quote, BOLD gives D.
		// The text must not be null.
		if (text.endsWith("(")) {
			return "(";
		}
		return text.endsWith("\"") ? "\"" : "D";
	}
}
