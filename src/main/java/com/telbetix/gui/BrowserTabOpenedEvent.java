package com.telbetix.gui;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * A component to show in a new browser tab, at that URL.
 */
public class BrowserTabOpenedEvent {

	private final TelbetixUIComponent telbetixUIComponent;

	private final String url;

	/**
	 * The component and its tab's URL are kept as given; neither is checked.
	 */
	public BrowserTabOpenedEvent(TelbetixUIComponent telbetixUIComponent, String url) {
		this.telbetixUIComponent = telbetixUIComponent;
		this.url = url;
	}

	public TelbetixUIComponent getTelbetixUIComponent() {
		return telbetixUIComponent;
	}

	public String getUrl() {
		return url;
	}
}
