package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * A component taken off the page (null when it is not known).
 */
public class ComponentRemovedEvent {

	private final TelbetixUIComponent compRef;

	public ComponentRemovedEvent(TelbetixUIComponent compRef) {
		this.compRef = compRef;
	}

	public TelbetixUIComponent getCompRef() {
		return compRef;
	}
}
