package it.zenviro.comp;

import java.util.List;
import java.util.Map;

/**
 * A component that holds named styles (style name to CSS properties by name) for the components it
 * holds.
 */
public interface StylesContainer {

	/**
	 * The outer key is the style name; each inner map goes from CSS property to value.
	 */
	Map<String, Map<String, String>> getStyles();

	/** The id that scopes the container's style classes; "" for the page's own. */
	String getClassId();

	/** The containers holding this one, the nearest first. */
	List<StylesContainer> getStylesContainerAncestors();
}
