package it.zenviro.comp.atm;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

/**
 * An event of an activity timeline: a row of its table, or a node of its tree (the node's row),
 * whose FUN to run is the first Exec of its cells.
 */
public class Event extends Row {

	private static final long serialVersionUID = 1L;

	private TelbetixTreeNode node;

	public Event(Row row) {
		super(row, true);
		// The row id is set after copying the cells, so the event keeps its source row's id.
		setRowId(row.getRowId());
	}

	public Event(TelbetixTreeNode node) {
		this(node.getRow());
		// The event holds the node's row cells and keeps the node itself for its object and
		// children.
		this.node = node;
	}

	/** The node of a tree's event: its object, style and details (its children); null for a row. */
	public TelbetixTreeNode getNode() {
		return node;
	}

	/** The FUN the event runs when clicked; null when none. */
	public String getExec() {
		// Takes the first cell in iteration order whose Exec is non-empty.
		return values().stream().map(Cell::getTelbetixObject).map(o -> o.getExec()).filter(e -> e != null && !e.isEmpty()).findFirst().orElse(null);
	}
}
