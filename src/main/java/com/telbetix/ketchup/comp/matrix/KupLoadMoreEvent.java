/*
 * Marks a load-more request from a matrix as a Faces event named kup_loadMore that carries only
 * its source component.
 */
package com.telbetix.ketchup.comp.matrix;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class KupLoadMoreEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	public KupLoadMoreEvent(UIComponent component) {
		super(component);
	}

	public static String getEventName() {
		return "kup_loadMore";
	}

	public Map<String, String> getEventParametersMap() {
		// Each call builds a new map holding only the eventName entry.
		return new HashMap<String, String>() {
			{
				put("eventName", KupLoadMoreEvent.getEventName());
			}
		};
	}

	@Override
	public boolean isAppropriateListener(FacesListener faceslistener) {
		// Returning false keeps standard broadcasting from passing this event to any
		// FacesListener.
		return false;
	}

	@Override
	public void processListener(FacesListener faceslistener) {
		throw new UnsupportedOperationException();
	}

}
