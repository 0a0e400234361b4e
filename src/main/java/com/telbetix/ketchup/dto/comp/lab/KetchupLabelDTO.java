package com.telbetix.ketchup.dto.comp.lab;

import com.telbetix.ketchup.dto.comp.tree.KetchupCellDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The JSON of a label for its web component: its objects and the attributes of its style (null
 * when it has none).
 */
public class KetchupLabelDTO {

	private final String key;

	private final Map<String, String> style;

	/**
	 * The list starts empty and is handed out as is; callers fill it through getData, so the JSON
	 * lists the cells in the order they are added.
	 */
	private final List<KetchupCellDTO> data = new ArrayList<>();

	public KetchupLabelDTO(String key, Map<String, String> style) {
		this.key = key;
		this.style = style;
	}

	public String getKey() {
		return key;
	}

	public Map<String, String> getStyle() {
		return style;
	}

	public List<KetchupCellDTO> getData() {
		return data;
	}
}
