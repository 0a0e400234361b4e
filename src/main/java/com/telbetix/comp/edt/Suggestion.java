/*
 * Wraps the list of items built for one tag; the getter returns the very list passed in, so any
 * change to it shows through.
 */
package com.telbetix.comp.edt;

import java.io.Serializable;
import java.util.List;

/**
 * The suggestions for the attributes of a tag.
 */
public class Suggestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<SuggestionItem> suggestionItems;

	public Suggestion(List<SuggestionItem> suggestionItems) {
		this.suggestionItems = suggestionItems;
	}

	public List<SuggestionItem> getSuggestionItems() {
		return suggestionItems;
	}
}
