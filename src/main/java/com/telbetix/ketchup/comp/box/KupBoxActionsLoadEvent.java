/*
 * Holds the id of the box row whose actions are asked for, and gives it back either alone or in a
 * map beside the fixed event name.
 */
package com.telbetix.ketchup.comp.box;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * The request of the actions of a box's row: handled by the component's rowActionsLoad method,
 * not by JSF listeners.
 */
public class KupBoxActionsLoadEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	private final String rowId;

	public KupBoxActionsLoadEvent(UIComponent component, String rowId) {
		super(component);
		this.rowId = rowId;
	}

	public static String getEventName() {
		return "kup_boxActionsLoad";
	}

	public String getRowId() {
		return rowId;
	}

	/**
	 * Builds a new HashMap on each call, so callers may change it freely; a null rowId is kept as
	 * a null value.
	 */
	public Map<String, String> getEventParametersMap() {
		Map<String, String> map = new HashMap<>();
		map.put("eventName", getEventName());
		map.put("rowId", rowId);
		return map;
	}

	/**
	 * False for every listener, so JSF never reaches processListener.
	 */
	@Override
	public boolean isAppropriateListener(FacesListener faceslistener) {
		return false;
	}

	@Override
	public void processListener(FacesListener faceslistener) {
		throw new UnsupportedOperationException();
	}
}
