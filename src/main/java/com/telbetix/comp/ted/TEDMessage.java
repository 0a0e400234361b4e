package com.telbetix.comp.ted;

/**
 * A message of the save of an editor's text, shown on the editor.
 */
public class TEDMessage {

	/** Whether the text was saved. */
	public enum Type {
		/**
		 * ERROR_SAVING_MESSAGE goes with a message of error gravity, and SAVED_MESSAGE with every
		 * other gravity.
		 */
		SAVED_MESSAGE, ERROR_SAVING_MESSAGE
	}

	private final TED component;

	private final String text;

	private final Type type;

	public TEDMessage(TED component, String text, Type type) {
		this.component = component;
		this.text = text;
		this.type = type;
	}

	public TED getComponent() {
		return component;
	}

	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}
}
