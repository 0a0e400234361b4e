package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * A component taken out of the page, replaced by another.
 */
public class ComponentRemovedEvent {

	private final TelbetixUIComponent compRef;

	/**
	 * The removed component is kept as given; null is not checked.
	 */
	public ComponentRemovedEvent(TelbetixUIComponent compRef) {
		this.compRef = compRef;
	}

	public TelbetixUIComponent getCompRef() {
		return compRef;
	}
}
