package com.telbetix.dyn;

import javax.faces.component.UIComponent;

/**
 * Finds the components of the page to update after a dynamism.
 */
public final class TargetIdsUpdater {

	private TargetIdsUpdater() {
	}

	/** The component of that id under the root, at any depth; null when absent. */
	public static UIComponent findComponent(String id, UIComponent root) {
		if (root == null) {
			return null;
		}
		if (id.equals(root.getId())) {
			return root;
		}
		for (UIComponent child : root.getChildren()) {
			UIComponent found = findComponent(id, child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
