package com.telbetix.ketchup.comp.card;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * The columns asked for by a card of an object (its object, the objects of the columns, their
 * type, the path of the tree node it sits on): handled by the component's cardColumnsListener
 * method, not by JSF listeners.
 */
public class KupCardColumnsEvent extends FacesEvent {

	/**
	 * Never broadcast to JSF listeners; the component passes it to its cardColumnsListener method.
	 */
	private static final long serialVersionUID = 1L;

	private final String obj;

	private final String objs;

	private final String type;

	private final String treeNodePath;

	/**
	 * All four values are kept as passed, nulls included.
	 */
	public KupCardColumnsEvent(UIComponent component, String obj, String objs, String type, String treeNodePath) {
		super(component);
		this.obj = obj;
		this.objs = objs;
		this.type = type;
		this.treeNodePath = treeNodePath;
	}

	public static String getEventName() {
		return "kup_cardColumns";
	}

	public String getObj() {
		return obj;
	}

	public String getObjs() {
		return objs;
	}

	public String getType() {
		return type;
	}

	public String getTreeNodePath() {
		return treeNodePath;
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
