package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * Run the automatic dynamism of a component.
 */
public class ExecuteDynamismEvent {

	private final TelbetixUIComponent component;

	/**
	 * The component is kept as given; null is not checked.
	 */
	public ExecuteDynamismEvent(TelbetixUIComponent component) {
		this.component = component;
	}

	public TelbetixUIComponent getComponent() {
		return component;
	}
}
