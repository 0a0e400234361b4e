package com.telbetix.ketchup.comp.card;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * The column menu of a card opened on an object (type, parameter, code): handled by the
 * component's cardColumnMenuActiveListener method, not by JSF listeners.
 */
public class KupColumnMenuActiveEvent extends FacesEvent {

	/**
	 * Never broadcast to JSF listeners; the component passes it to its
	 * cardColumnMenuActiveListener method.
	 */
	private static final long serialVersionUID = 1L;

	private final String t;

	private final String p;

	private final String k;

	/**
	 * Type, parameter and code are kept as passed, nulls included.
	 */
	public KupColumnMenuActiveEvent(UIComponent component, String t, String p, String k) {
		super(component);
		this.t = t;
		this.p = p;
		this.k = k;
	}

	public static String getEventName() {
		return "kup_columnMenuActive";
	}

	public String getT() {
		return t;
	}

	public String getP() {
		return p;
	}

	public String getK() {
		return k;
	}

	@Override
	public boolean isAppropriateListener(FacesListener faceslistener) {
		// False for every listener, so JSF never reaches processListener, which throws if called.
		return false;
	}

	@Override
	public void processListener(FacesListener faceslistener) {
		throw new UnsupportedOperationException();
	}
}
