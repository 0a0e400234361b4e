package com.telbetix.event;

import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * The user confirmed a FUN that asked for it: the component sends it now.
 */
public class ConfirmOperationEvent {

	/**
	 * Both fields start null, and a handler sees null for any setter its firer never called.
	 */
	private FUN fun;

	private TelbetixUIComponent compRef;

	public FUN getFun() {
		return fun;
	}

	public void setFun(FUN fun) {
		this.fun = fun;
	}

	public TelbetixUIComponent getCompRef() {
		return compRef;
	}

	public void setCompRef(TelbetixUIComponent compRef) {
		this.compRef = compRef;
	}
}
