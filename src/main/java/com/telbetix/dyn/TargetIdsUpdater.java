package com.telbetix.dyn;

import java.util.Iterator;

import javax.faces.component.UIComponent;

/**
 * Finds the components of the page's view by id.
 */
public final class TargetIdsUpdater {

	private TargetIdsUpdater() {
	}

	/** The first component under the root (itself included) with that id; null when none. */
	public static UIComponent findComponent(String id, UIComponent root) {
		if (root == null || id == null) {
			return null;
		}
		if (id.equals(root.getId())) {
			return root;
		}
		for (Iterator<UIComponent> it = root.getFacetsAndChildren(); it.hasNext();) {
			UIComponent found = findComponent(id, it.next());
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
