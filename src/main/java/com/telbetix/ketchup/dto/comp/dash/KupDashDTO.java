package com.telbetix.ketchup.dto.comp.dash;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON of a dashboard for its web component: its tiles.
 */
public class KupDashDTO {

	/** A tile: its icon (an object "T;P;K"), value, unit, text and group. */
	public static class Tile {

		/**
		 * Values are kept as passed, nulls included. The icon is an object written as "T;P;K".
		 */
		private final String icon;

		private final String value;

		private final String um;

		private final String text;

		private final String group;

		public Tile(String icon, String value, String um, String text, String group) {
			this.icon = icon;
			this.value = value;
			this.um = um;
			this.text = text;
			this.group = group;
		}

		public String getIcon() {
			return icon;
		}

		public String getValue() {
			return value;
		}

		public String getUm() {
			return um;
		}

		public String getText() {
			return text;
		}

		public String getGroup() {
			return group;
		}
	}

	private final String key;

	/**
	 * Starts empty and is returned live: tiles are added through getData.
	 */
	private final List<Tile> data = new ArrayList<>();

	public KupDashDTO(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public List<Tile> getData() {
		return data;
	}
}
