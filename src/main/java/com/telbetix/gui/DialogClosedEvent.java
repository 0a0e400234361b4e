package com.telbetix.gui;

/**
 * Close the dialog of the page.
 */
public class DialogClosedEvent {

	/** The widget of the page's dialog. */
	public String getDlg() {
		// This is the same for every event: the page's one dialog widget.
		return "nfi";
	}
}
