package com.telbetix.comp.json;

import it.zenviro.comp.json.JSON;

import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class TelbetixJsonBuilder {

	/**
	 * This method creates the options for jsoneditor from the attributes of
	 * the component. The input must not be null.
	 * 
	 * @param comp
	 *            jsoneditor to set up.
	 * @return the options to apply to the component.
	 */
	public static String buildOptions(JSON comp) {
		StringBuilder sb = new StringBuilder("{");

		sb.append("mode: '")
				.append(comp.getMode()).append("',");

		// The modes key is emitted only for a non-empty list, so a null or empty list leaves the
		// editor's default modes in place.
		if (!CollectionUtils.isEmpty(comp.getModes())) {
			sb.append("modes: ");
			// Each mode is single-quoted and joined, e.g. tree and code become ['tree','code'].
			String modes = comp.getModes().stream().map(m -> "'" + m + "'").collect(Collectors.joining(",",
					"[", "]"));
			sb.append(modes);
			sb.append(",");
		}
		sb.append("search: ").append(comp.isSearchEnabled()).append(",");

		sb.append("navigationBar: ").append(comp.isNavBarEnabled()).append(",");

		sb.append("statusBar: ").append(comp.isStaBarEnabled()).append(",");

		// The history entry closes the literal, so any new option must be appended before it.
		sb.append("history: ").append(comp.isHistoryEnabled()).append("}");

		return sb.toString();
	}
}
