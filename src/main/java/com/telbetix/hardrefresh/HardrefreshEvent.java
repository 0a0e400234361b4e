package com.telbetix.hardrefresh;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Reload the page after loading a component again.
 */
public class HardrefreshEvent {

	private final TelbetixUIComponent component;

	/**
	 * The component loaded again before the page reloads; it is kept as given.
	 */
	public HardrefreshEvent(TelbetixUIComponent component) {
		this.component = component;
	}

	public TelbetixUIComponent getComponent() {
		return component;
	}
}
