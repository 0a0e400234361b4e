package it.zenviro.comp.tree;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.math.BigDecimal;
import java.util.Collections;

import org.primefaces.model.TreeNode;

/**
 * A tree of nodes from its FUN's answer (TRE), or the same shown as an accordion (ACC): the
 * selected node, the node being edited and the automatic selection its setup asks for.
 */
public class Tree extends BasicTelbetixUIComponent implements TelbetixTreeNodeDataComponent {

	private static final long serialVersionUID = 1L;

	public Tree() {
		super();
	}

	public Tree(String key) {
		super(key);
	}

	private TelbetixTreeNode root;

	private TreeNode selected;

	private TelbetixTreeNode editingNode;

	/**
	 * Null until setAccordion is called; from then on it overrides the Type attribute.
	 */
	private Boolean accordion;

	private String columnCode;

	private boolean kupLoaded;

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		this.root = (TelbetixTreeNode) data;
		// A new answer drops the user data, the selection and the node being edited, since they
		// may point at nodes of the old tree.
		setUserData(null);
		selected = null;
		editingNode = null;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	@Override
	public boolean isDynExpand() {
		return flag("DynExpand");
	}

	@Override
	public boolean hasExpandDyn() {
		return !getDynamisms("Expand").isEmpty();
	}

	public TreeNode getSelected() {
		return selected;
	}

	public void setSelected(TreeNode selected) {
		this.selected = selected;
	}

	public TelbetixTreeNode getEditingNode() {
		return editingNode;
	}

	public void setEditingNode(TelbetixTreeNode editingNode) {
		this.editingNode = editingNode;
	}

	/**
	 * Editing is on exactly while editingNode is set; a new answer turns it off.
	 */
	public boolean getIsEditing() {
		return editingNode != null;
	}

	/** Whether the tree starts with every node open. */
	public boolean isExpanded() {
		return flag("Expanded");
	}

	/** Shown as an accordion: set so, else defined as ACC. */
	public boolean isAccordion() {
		// An explicit setAccordion wins even when false. Before any call, Type decides, and "acc"
		// does not match because the comparison is case-sensitive.
		return accordion != null ? accordion : "ACC".equals(attr("Type"));
	}

	public void setAccordion(boolean accordion) {
		this.accordion = accordion;
	}

	/** Whether the totals of the columns show. */
	public boolean isColumnsTotalsActive() {
		return flag("ShowTotal");
	}

	/** Whether only nodes with an icon of their own show one. */
	public boolean isSpecificIcon() {
		return flag("SpecificIcon");
	}

	/** "No" hides the icons of the nodes. */
	public String getIcone() {
		return attr("Icone");
	}

	/** The column of the cell last clicked. */
	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	/** Whether the first node is selected when the tree shows. */
	public boolean getSelFirst() {
		return flag("SelFirst");
	}

	/** The node (1-based, in preorder) selected when the tree shows; 0 for none. */
	public int getSelItem() {
		return number("SelItem");
	}

	/** The node (1-based, in preorder) clicked when the tree shows; 0 for none. */
	public int getClickItem() {
		return number("ClickItem");
	}

	/** The text of the node selected when the tree shows; null for none. */
	public String getSelName() {
		return getAttributeValue("SelName");
	}

	private int number(String name) {
		String value = attr(name).trim();
		// Only unsigned digits count: "3" gives 3, while "-1", "2.0" and blank give 0, the same as
		// none. Digits beyond the int range make parseInt throw NumberFormatException.
		return value.matches("\\d+") ? Integer.parseInt(value) : 0;
	}

	public boolean isKupLoaded() {
		return kupLoaded;
	}

	public void setKupLoaded(boolean kupLoaded) {
		this.kupLoaded = kupLoaded;
	}

	/** Whether the nodes may be added, edited, deleted and moved. */
	public boolean isEditable() {
		return flag("Editable");
	}

	/** Whether the filter of the nodes shows: unless the setup says No. */
	public boolean isFilterEnabled() {
		// Blank or absent means enabled. "no", "NO" and " No " all disable it, because the value
		// is trimmed and case is ignored.
		return !"No".equalsIgnoreCase(attr("FilterEnabled").trim());
	}

	/** The sum of the numbers of the column over the leaves. */
	public BigDecimal getColumnTotal(String code) {
		BigDecimal total = BigDecimal.ZERO;
		// A null root totals zero. The root is skipped and only leaves add, so an inner node's own
		// value never counts on top of its children's. For example, leaves 2 and 3 under a node
		// holding 5 give 5.
		for (TelbetixTreeNode n : root == null ? Collections.<TelbetixTreeNode>emptyList() : Collections.list(root.preorderEnumeration())) {
			// Leaves without the cell, or with a null object in it, are skipped. A leaf whose row
			// is null throws NullPointerException here.
			if (n != root && n.getChildCount() == 0 && n.getRow().get(code) != null && n.getRow().get(code).getTelbetixObject() != null) {
				total = total.add(n.getRow().get(code).getTelbetixObject().asNumber());
			}
		}
		return total;
	}
}
