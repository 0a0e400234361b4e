package com.telbetix.ketchup.dto.comp.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON of a tree or an organization chart for its web component: the component's key, the
 * columns (code to header), the first nodes, and whether the nodes show their icons.
 */
public class KetchupTreeDTO {

	private String key;

	/**
	 * A linked map, so the columns keep the order they were put in, and that is the header order.
	 */
	private final Map<String, String> columns = new LinkedHashMap<>();

	/**
	 * Holds only the first level; deeper nodes sit in each node's children.
	 */
	private final List<KetchupTreeNodeDTO> data = new ArrayList<>();

	private boolean showIcons;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, String> getColumns() {
		return columns;
	}

	public List<KetchupTreeNodeDTO> getData() {
		return data;
	}

	public boolean isShowIcons() {
		return showIcons;
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}
}
