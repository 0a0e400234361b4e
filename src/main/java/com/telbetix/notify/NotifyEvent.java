package com.telbetix.notify;

import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.TelbetixUIComponent;

/**
 * A FUN with a notify, run from a component of the page: the components it names load again once
 * the page's active component shows again.
 */
public class NotifyEvent {

	/**
	 * The FUN whose notify names the components to load again.
	 */
	private FUN fun;

	/**
	 * The named components wait for this component to show again, which need not be the one the
	 * FUN ran from.
	 */
	private TelbetixUIComponent webupComponent;

	private TelbetixUIComponent startingComponent;

	public FUN getFun() {
		return fun;
	}

	public void setFun(FUN fun) {
		this.fun = fun;
	}

	/** The page's active component when the FUN ran. */
	public TelbetixUIComponent getWebupComponent() {
		return webupComponent;
	}

	public void setWebupComponent(TelbetixUIComponent webupComponent) {
		this.webupComponent = webupComponent;
	}

	/** The component the FUN ran from. */
	public TelbetixUIComponent getStartingComponent() {
		return startingComponent;
	}

	public void setStartingComponent(TelbetixUIComponent startingComponent) {
		this.startingComponent = startingComponent;
	}

	@Override
	public String toString() {
		return "NotifyEvent(" + fun + ")";
	}
}
