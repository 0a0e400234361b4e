package com.telbetix.dyn;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.datatable.DataTable;

/**
 * Finds the components of the page to update after a dynamism.
 */
public final class TargetIdsUpdater {

	private TargetIdsUpdater() {
	}

	/** The component of that id under the root, at any depth; null when absent. */
	public static UIComponent findComponent(String id, UIComponent root) {
		// Depth-first in child order, and the first match wins. The id must not be null.
		if (root == null) {
			return null;
		}
		if (id.equals(root.getId())) {
			return root;
		}
		// Only children are searched, not facets.
		for (UIComponent child : root.getChildren()) {
			UIComponent found = findComponent(id, child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Takes the table of the matrix of that key (its id in the page) back to its first page; nothing for no key. */
	public static void resetDataTablePF(String key) {
		FacesContext context = FacesContext.getCurrentInstance();
		UIComponent table = context == null || key == null ? null : findComponent(key, context.getViewRoot());
		// Any other component, or none, is left as it is.
		if (table instanceof DataTable) {
			((DataTable) table).reset();
		}
	}
}
