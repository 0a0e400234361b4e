package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table row: the cells by column code, in column order, with the row's actions.
 */
public class Row extends LinkedHashMap<String, Cell> {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until a table adds the row.
	 */
	private String rowId = "";

	private List<TelbetixTreeNode> allRowObjects = new ArrayList<>();

	public Row() {
	}

	public Row(Map<String, TelbetixObject> objects) {
		// Each object gets a new cell, in the map's iteration order.
		objects.forEach(this::putTelbetixObject);
	}

	/** Takes the cells as they are; the flag tells this constructor from the one taking objects. */
	public Row(Map<String, Cell> cells, boolean asCells) {
		// The flag is not read.
		super(cells);
	}

	public void putTelbetixObject(String code, TelbetixObject telbetixObject) {
		// Putting an existing code replaces its cell but keeps its place in the column order.
		put(code, new Cell(telbetixObject));
	}

	public Map<String, TelbetixObject> toTelbetixObjectMap() {
		Map<String, TelbetixObject> map = new LinkedHashMap<>();
		forEach((k, v) -> map.put(k, v.getTelbetixObject()));
		return map;
	}

	/** The row's number in its table, from 1. */
	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	/** The actions that can run on the row. */
	public List<TelbetixTreeNode> getAllRowObjects() {
		return allRowObjects;
	}

	@Override
	public boolean equals(Object o) {
		// Rows compare by identity: two rows with equal cells stay distinct, so indexOf, remove
		// and sets find only the same instance.
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
