package com.telbetix.gui;

/**
 * Go back in the page's history: to the component of the target key, or one step when null.
 */
public class BackEvent {

	private final String target;

	/**
	 * A null target means a single step back.
	 */
	public BackEvent(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
