package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * A component was taken off the page (fired with @ComponentRemoved).
 */
public class ComponentRemovedEvent {

	private final TelbetixUIComponent compRef;

	public ComponentRemovedEvent(TelbetixUIComponent compRef) {
		this.compRef = compRef;
	}

	/** The component removed; may be null. */
	public TelbetixUIComponent getCompRef() {
		return compRef;
	}
}
