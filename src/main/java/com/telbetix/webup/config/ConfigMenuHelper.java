/*
 * Builds the lists of menu items for the top menu and the slider from a Properties object. A
 * configured list is read as comma-separated names, each mapped through
 * TelbetixMenuItem.getFromString, and names it does not recognize are dropped. When no top-menu
 * list is configured, the top menu is assembled from individual boolean flags in a fixed order and
 * ends with LOGOUT. The slider lists default to empty.
 */
package com.telbetix.webup.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class ConfigMenuHelper {

	/**
	 * This property key is read directly rather than through WebupConfigOption.
	 */
	static final String FAVORITE = "favoriteEnabled";

	public static List<TelbetixMenuItem> getTopmenuButtons(Properties prop) {
		String topMenuBtnsFromCfg = prop.getProperty(WebupConfigOption.TOP_MENU_BUTTONS.getPropertyName());
		// Only a missing property triggers the flag-based fallback; a present but empty value goes
		// to the split path instead.
		if (topMenuBtnsFromCfg == null) {
			List<TelbetixMenuItem> list = new ArrayList<TelbetixMenuItem>();
			// Flags are compared with equalsIgnoreCase or with equals depending on the item, so
			// "TRUE" enables DEBUG but not WORKLIST, for example. An absent flag counts as false.
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.DM_CHECK_VISIBLE.getPropertyName()))) {
				list.add(TelbetixMenuItem.DEBUG);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.NOTIFICATION_AREA.getPropertyName()))) {
				list.add(TelbetixMenuItem.NOTIFICATION);
			}
			if ("true".equals(prop.getProperty(WebupConfigOption.WORKLIST.getPropertyName()))) {
				list.add(TelbetixMenuItem.WORKLIST);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(FAVORITE, "false"))) {
				list.add(TelbetixMenuItem.FAVORITES);
			}
			if ("true".equals(prop.getProperty(WebupConfigOption.CHRONOLOGY.getPropertyName()))) {
				list.add(TelbetixMenuItem.CHRONOLOGY);
			}
			if ("true".equals(prop.getProperty(WebupConfigOption.SEARCH.getPropertyName()))) {
				list.add(TelbetixMenuItem.SEARCH);
			}
			if ("true".equals(prop.getProperty(WebupConfigOption.GLOBAL_PRINT.getPropertyName()))) {
				list.add(TelbetixMenuItem.GLOBAL_PRINT);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.GLOBAL_NEW_BTN.getPropertyName()))) {
				list.add(TelbetixMenuItem.GLOBAL_NEW);
			}
			// SEND_REPORT defaults to "true", so it is shown unless the property is set to some
			// other value.
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.SEND_REPORT.getPropertyName(), "true"))) {
				list.add(TelbetixMenuItem.SEND_REPORT);
			}
			if ("true".equals(prop.getProperty(WebupConfigOption.WIKIDOC.getPropertyName()))) {
				list.add(TelbetixMenuItem.WIKIDOC);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.TERMINAL.getPropertyName()))) {
				list.add(TelbetixMenuItem.TERMINAL);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.TERMINALNEWTAB.getPropertyName()))) {
				list.add(TelbetixMenuItem.TERMINALNEWTAB);
			}
			if ("true".equalsIgnoreCase(prop.getProperty(WebupConfigOption.INTERPRETER.getPropertyName()))) {
				list.add(TelbetixMenuItem.INTERPRETER);
			}
			// LOGOUT is added unconditionally in the fallback; a configured list gets it only if
			// it names it.
			list.add(TelbetixMenuItem.LOGOUT);
			return list;
		}
		// Names are passed to getFromString untrimmed, in configured order, and duplicates are
		// kept. For "A, B", the second name arrives as " B".
		List<String> topMenuList = Arrays.asList(topMenuBtnsFromCfg.split(","));
		return topMenuList.stream()
				.map(m -> TelbetixMenuItem.getFromString(m))
				.filter(o -> o.isPresent())
				.map(o -> o.get())
				.collect(Collectors.toList());
	}


	public static List<TelbetixMenuItem> getSliderButtons(Properties prop) {
		String slideBtnsFromCfg = prop.getProperty(WebupConfigOption.SLIDER_BUTTONS.getPropertyName());
		// A null or blank value gives an empty list, with no flag-based default as the top menu
		// has.
		if (slideBtnsFromCfg == null || slideBtnsFromCfg.trim().isEmpty()) {
			return new ArrayList<TelbetixMenuItem>();
		}
		List<String> list = Arrays.asList(slideBtnsFromCfg.split(","));
		return list.stream()
				.map(l -> TelbetixMenuItem.getFromString(l))
				.filter(o -> o.isPresent())
				.map(o -> o.get())
				.collect(Collectors.toList());
	}

	/**
	 * Same parsing as getSliderButtons, applied to the collapsed-slider property.
	 */
	public static List<TelbetixMenuItem> getSliderCollapsedButtons(Properties prop) {
		String slideCollapsedBtnsFromCfg = prop.getProperty(WebupConfigOption.SLIDER_COLLAPSED_BUTTONS.getPropertyName());
		if (slideCollapsedBtnsFromCfg == null || slideCollapsedBtnsFromCfg.trim().isEmpty()) {
			return new ArrayList<TelbetixMenuItem>();
		}
		List<String> list = Arrays.asList(slideCollapsedBtnsFromCfg.split(","));
		return list.stream()
				.map(l -> TelbetixMenuItem.getFromString(l))
				.filter(o -> o.isPresent())
				.map(o -> o.get())
				.collect(Collectors.toList());
	}
}
