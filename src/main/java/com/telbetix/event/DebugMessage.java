package com.telbetix.event;

/**
 * A line of the page's work, logged in debug mode.
 */
public class DebugMessage {

	private final String text;

	/**
	 * The text is kept as given; null is not rejected.
	 */
	public DebugMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
