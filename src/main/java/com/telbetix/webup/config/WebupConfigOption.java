package com.telbetix.webup.config;

/**
 * Keys of configuration.properties read outside WebUPConfig: the property name is the constant's
 * name in camel case (IMAGES_PATH is "imagesPath").
 */
public enum WebupConfigOption {

	IMAGES_PATH, TOP_MENU_BUTTONS, SLIDER_BUTTONS, SLIDER_COLLAPSED_BUTTONS, DM_CHECK_VISIBLE, NOTIFICATION_AREA, WORKLIST,
	CHRONOLOGY, SEARCH, GLOBAL_PRINT, GLOBAL_NEW_BTN, SEND_REPORT, WIKIDOC, TERMINAL, TERMINALNEWTAB, INTERPRETER;

	public String getPropertyName() {
		StringBuilder sb = new StringBuilder();
		for (String part : name().toLowerCase().split("_")) {
			sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return sb.toString();
	}
}
