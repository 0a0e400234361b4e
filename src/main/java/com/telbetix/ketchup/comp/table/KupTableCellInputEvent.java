package com.telbetix.ketchup.comp.table;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * A value typed in a cell of a table field: handled by the table controller, not by JSF
 * listeners.
 */
public class KupTableCellInputEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> parameters;

	public KupTableCellInputEvent(UIComponent component, Map<String, String> parameters) {
		super(component);
		// The map is kept and returned as given, not copied, so the caller's later changes show
		// through.
		this.parameters = parameters;
	}

	public static String getEventName() {
		return "kup_tableCellInput";
	}

	/** The request's parameters (rowId, column, value...). */
	public Map<String, String> getEventParametersMap() {
		return parameters;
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
