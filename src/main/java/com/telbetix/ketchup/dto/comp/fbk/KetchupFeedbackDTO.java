package com.telbetix.ketchup.dto.comp.fbk;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON of a feedback for its web component: its messages.
 */
public class KetchupFeedbackDTO {

	/** A message: its text and gravity (ERROR, WARNING, INFO). */
	public static class Message {

		private final String text;

		/**
		 * Kept as passed, nulls included.
		 */
		private final String gravity;

		public Message(String text, String gravity) {
			this.text = text;
			this.gravity = gravity;
		}

		public String getText() {
			return text;
		}

		public String getGravity() {
			return gravity;
		}
	}

	private final String key;

	/**
	 * Starts empty and is returned live: messages are added through getMessages.
	 */
	private final List<Message> messages = new ArrayList<>();

	public KetchupFeedbackDTO(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
