package com.telbetix.ketchup.utils;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;

import java.util.Map;

/**
 * Helpers of the web components.
 */
public final class KetchupUtils {

	private KetchupUtils() {
	}

	/** Logs an event of a web component, with its parameters, in the component's debug log. */
	public static void addKupEventLog(TelbetixUIComponent comp, Map<String, String> params) {
		if (comp instanceof BasicTelbetixUIComponent) {
			((BasicTelbetixUIComponent) comp).addExtendedDebug("Web component event " + params);
		}
	}
}
