/*
 * JSF event that carries the path of a tree node to expand, with a static event name and a map
 * form of its data. isAppropriateListener always returns false, so the standard broadcast never
 * hands it to a FacesListener and processListener is not reached that way.
 */
package com.telbetix.ketchup.comp.tree;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class KupNodeExpandRequest extends FacesEvent {

	private String treeNodePath;

	private static final long serialVersionUID = 1L;

	public KupNodeExpandRequest(UIComponent component, String treeNodePath) {
		super(component);
		this.treeNodePath = treeNodePath;
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
		throw new UnsupportedOperationException();
	}

	public String getTreeNodePath() {
		return treeNodePath;
	}

	public void setTreeNodePath(String treeNodePath) {
		this.treeNodePath = treeNodePath;
	}

	public static String getEventName() {
		return "kup_treenodeexpand";
	}

	public Map<String, String> getEventParametersMap() {
		// Anonymous HashMap subclass whose instance initializer fills the two entries.
		return new HashMap<String, String>() {
			{
				put("treeNodePath", getTreeNodePath());
				put("eventName", getEventName());
			}
		};
	}

}
