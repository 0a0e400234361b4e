package com.telbetix.webui.badge;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import it.zenviro.comp.matrix.Badge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the badges of an object: its configuration holds one badge a ";" separated part, each
 * "Col(style) Pos(position)" (either may be left out); parts naming neither are skipped.
 */
public final class BadgeHelper {

	private BadgeHelper() {
	}

	public static List<Badge> extractBadges(String config) {
		List<Badge> badges = new ArrayList<>();
		// A null configuration gives an empty list.
		if (config != null) {
			for (String part : config.split(";")) {
				Map<String, String> values = AssigmentExecutor.compileAsNameValueMap(part);
				// A badge with only one of the two gets null for the other.
				if (values.containsKey("Col") || values.containsKey("Pos")) {
					badges.add(new Badge(values.get("Col"), values.get("Pos")));
				}
			}
		}
		return badges;
	}
}
