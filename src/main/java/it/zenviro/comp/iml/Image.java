package it.zenviro.comp.iml;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;

/**
 * One image of an image list: a node of the list's answer, its object and row.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixTreeNode node;

	public Image(TelbetixTreeNode node) {
		this.node = node;
	}

	public TelbetixTreeNode getNode() {
		return node;
	}

	public TelbetixObject getTelbetixObject() {
		return node.getUserObject();
	}

	public Row getRow() {
		// An empty row is reported as null, so callers test for null alone.
		return node.getRow().isEmpty() ? null : node.getRow();
	}

	public boolean isNoSelect() {
		return node.isNoSelect();
	}

	/** The same image: the same node. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Image && ((Image) o).node.equals(node);
	}

	@Override
	public int hashCode() {
		return node.hashCode();
	}
}
