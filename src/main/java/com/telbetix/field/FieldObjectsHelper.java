package com.telbetix.field;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The choices of a component's fields, kept in the component by the FUN that gave them.
 */
public final class FieldObjectsHelper {

	private FieldObjectsHelper() {
	}

	/** The component's choices by FUN; a map kept nowhere for no component. */
	@SuppressWarnings("unchecked")
	public static Map<String, List<TelbetixObject>> getCache(TelbetixUIComponent source) {
		// Other components have nowhere to keep choices, so each call returns a fresh map and
		// nothing persists.
		if (!(source instanceof BasicTelbetixUIComponent)) {
			return new HashMap<>();
		}
		BasicTelbetixUIComponent comp = (BasicTelbetixUIComponent) source;
		// A missing or non-map cache is replaced, dropping whatever the component held there.
		if (!(comp.getCache() instanceof Map)) {
			comp.setCache(new HashMap<String, List<TelbetixObject>>());
		}
		// Unchecked: a Map already cached is taken to hold lists of objects by FUN.
		return (Map<String, List<TelbetixObject>>) comp.getCache();
	}
}
