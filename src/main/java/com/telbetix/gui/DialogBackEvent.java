package com.telbetix.gui;

/**
 * Go back in the dialog: to the component of the target key, or one step when null.
 */
public class DialogBackEvent {

	private final String target;

	/**
	 * A null target means a single step back in the dialog.
	 */
	public DialogBackEvent(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
