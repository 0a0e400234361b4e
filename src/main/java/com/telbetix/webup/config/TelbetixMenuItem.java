package com.telbetix.webup.config;

import java.util.Arrays;
import java.util.Optional;

/**
 * The buttons of the menus (top menu, slider), named in the button lists of configuration.properties.
 */
public enum TelbetixMenuItem {
	DEBUG, NOTIFICATION, WORKLIST, FAVORITES, CHRONOLOGY, SEARCH, GLOBAL_PRINT, GLOBAL_NEW, SEND_REPORT, WIKIDOC, TERMINAL,
	TERMINALNEWTAB, INTERPRETER, LOGOUT, CART;

	/** The item of that name, spaces around it and case aside; empty when none. */
	public static Optional<TelbetixMenuItem> getFromString(String name) {
		// name must not be null, since it is trimmed; " logout " gives LOGOUT.
		return Arrays.stream(values()).filter(item -> item.name().equalsIgnoreCase(name.trim())).findFirst();
	}
}
