package com.telbetix.ketchup.dto.comp.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node in the JSON of a tree or an organization chart: its object and text, its icon, its cells
 * by column, and its children; expandable when its children are still to load.
 */
public class KetchupTreeNodeDTO {

	private KetchupObjDTO obj;

	private String value;

	private String icon;

	private String exec;

	/**
	 * True while the children are still to load. A node whose children are loaded but empty is not
	 * expandable.
	 */
	private boolean expandable;

	private boolean isExpanded;

	private boolean disabled;

	/**
	 * A linked map, so the cells keep the order in which they were put.
	 */
	private final Map<String, KetchupCellDTO> cells = new LinkedHashMap<>();

	/**
	 * Created here and never replaced; converters add the children through getChildren.
	 */
	private final List<KetchupTreeNodeDTO> children = new ArrayList<>();

	public KetchupObjDTO getObj() {
		return obj;
	}

	public void setObj(KetchupObjDTO obj) {
		this.obj = obj;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	/**
	 * Named get rather than is, so getter-based JSON writers call the property isExpanded, like
	 * the field.
	 */
	public boolean getIsExpanded() {
		return isExpanded;
	}

	public void setIsExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public Map<String, KetchupCellDTO> getCells() {
		return cells;
	}

	public List<KetchupTreeNodeDTO> getChildren() {
		return children;
	}
}
