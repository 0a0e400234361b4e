package com.telbetix.comp.ted;

import java.io.Serializable;
import java.util.Date;

/**
 * A version of an editor's text, saved at a time.
 */
public class HistoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither field is reassigned after construction.
	 */
	private final Date date;

	private final String text;

	public HistoryItem(Date date, String text) {
		this.date = date;
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public String getText() {
		return text;
	}
}
