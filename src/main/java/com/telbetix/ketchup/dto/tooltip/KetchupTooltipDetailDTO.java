package com.telbetix.ketchup.dto.tooltip;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The details of an object in JSON: each a label and its value, in order.
 */
public class KetchupTooltipDetailDTO {

	/**
	 * A LinkedHashMap, so the labels come out in the order they were put in.
	 */
	private final Map<String, String> fields = new LinkedHashMap<>();

	/**
	 * The live map, not a copy: callers fill it directly.
	 */
	public Map<String, String> getFields() {
		return fields;
	}
}
