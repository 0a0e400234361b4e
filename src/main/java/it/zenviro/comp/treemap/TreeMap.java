package it.zenviro.comp.treemap;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.Optional;

/**
 * A tree map (TMP) of the nodes of its FUN's answer: each node a row of its table, with the
 * node's object in TREEMAP_ID, its parent's in Parent, and its cells; a value column sizes the
 * boxes and a color column colours them.
 */
public class TreeMap extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private TelbetixTable data;

	public TreeMap(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure answer) {
		super.setTelbetixDataStructure(answer);
		// A null answer passes this cast but then throws NullPointerException at getColumnsMap.
		TelbetixTreeNode root = (TelbetixTreeNode) answer;
		// The table is rebuilt from scratch on every answer. A node column coded TREEMAP_ID or
		// Parent replaces that column's definition.
		data = new TelbetixTableImpl();
		data.getColumnsMap().put("TREEMAP_ID", new Column("TREEMAP_ID"));
		data.getColumnsMap().put("Parent", new Column("Parent"));
		data.getColumnsMap().putAll(root.getColumnsMap());
		// A root without an object is only a holder: its children become the top boxes, and their
		// Parent is null because the holder has no object.
		if (root.getUserObject() != null) {
			addRows(root);
		} else {
			root.getChildren().forEach(this::addRows);
		}
	}

	/** Adds the row of the node, then those of its descendants. */
	private void addRows(TelbetixTreeNode node) {
		Row row = new Row();
		row.putTelbetixObject("TREEMAP_ID", node.getUserObject());
		// A top box's Parent is null, either because it has no parent or because its parent is the
		// holder root.
		row.putTelbetixObject("Parent", node.getParent() == null ? null : node.getParent().getUserObject());
		// The cells go in after the two keys, so a cell coded TREEMAP_ID or Parent overwrites
		// them.
		row.putAll(node.getRow());
		data.addRow(row);
		// Rows come in preorder, so a parent's row always precedes its children's.
		node.getChildren().forEach(this::addRows);
	}

	public TelbetixTable getData() {
		return data;
	}

	/** The code of the column whose numbers size the boxes. */
	public String getValueColumn() {
		return getAttributeValue("ValueColumn");
	}

	/** The code of the column whose numbers colour the boxes. */
	public String getColorColumn() {
		return getAttributeValue("ColorColumn");
	}

	public String getHeight() {
		return attr("Height");
	}

	public String getWidth() {
		return attr("Width");
	}

	/** What a box shows: Text, Code, or both when absent. */
	public Optional<String> getNodeText() {
		return Optional.ofNullable(getAttributeValue("NodeText"));
	}

	/** Whether a click on a box runs something: the tree map has dynamisms. */
	public boolean isSelectable() {
		return hasDynamisms();
	}
}
