package it.zenviro.comp.gui;

import it.zenviro.comp.TelbetixUIComponent;

/** A new FUN for a component (null: the component being changed). */
public class ChangedFunEvent {

	private final String newfun;

	private final TelbetixUIComponent comp;

	/**
	 * Both fields are final and set only here; a null newfun is kept as null.
	 */
	public ChangedFunEvent(String newfun, TelbetixUIComponent comp) {
		this.newfun = newfun;
		this.comp = comp;
	}

	public String getNewfun() {
		return newfun;
	}

	public TelbetixUIComponent getComp() {
		return comp;
	}
}
