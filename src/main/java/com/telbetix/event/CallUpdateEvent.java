package com.telbetix.event;

import com.telbetix.telbetix.connector.fun.FUN;
import it.zenviro.comp.TelbetixUIComponent;

/**
 * Submit a component with the parameter of a virtual FUN.
 */
public class CallUpdateEvent {

	private final TelbetixUIComponent compRef;

	private final FUN fun;

	/**
	 * Both values are kept as given; neither is checked for null.
	 */
	public CallUpdateEvent(TelbetixUIComponent compRef, FUN fun) {
		this.compRef = compRef;
		this.fun = fun;
	}

	public TelbetixUIComponent getCompRef() {
		return compRef;
	}

	public FUN getFun() {
		return fun;
	}
}
