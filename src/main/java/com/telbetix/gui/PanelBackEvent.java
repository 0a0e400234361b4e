package com.telbetix.gui;

/**
 * Go back in the slider panel: to the component of the target key, or one step when null.
 */
public class PanelBackEvent {

	private final String target;

	/**
	 * A null target means a single step back in the panel.
	 */
	public PanelBackEvent(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
