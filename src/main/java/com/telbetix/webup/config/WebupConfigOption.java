package com.telbetix.webup.config;

/**
 * The keys of configuration.properties read outside WebUPConfig's own fields: the menu buttons and
 * the images folder.
 */
public enum WebupConfigOption {
	/**
	 * Each string is the key exactly as written in configuration.properties, case included;
	 * changing one stops reading files that use the old key.
	 */
	TOP_MENU_BUTTONS("topMenuButtons"),
	SLIDER_BUTTONS("sliderButtons"),
	SLIDER_COLLAPSED_BUTTONS("sliderCollapsedButtons"),
	DM_CHECK_VISIBLE("dmCheckVisible"),
	NOTIFICATION_AREA("notificationArea"),
	WORKLIST("worklist"),
	CHRONOLOGY("chronology"),
	SEARCH("search"),
	GLOBAL_PRINT("globalPrint"),
	GLOBAL_NEW_BTN("globalNewBtn"),
	SEND_REPORT("sendReport"),
	WIKIDOC("wikidoc"),
	TERMINAL("terminal"),
	TERMINALNEWTAB("terminalNewTab"),
	INTERPRETER("interpreter"),
	IMAGES_PATH("imagesPath");

	private final String propertyName;

	WebupConfigOption(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
