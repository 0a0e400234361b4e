package it.zenviro.webapp.telbetix.component;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.model.TreeNode;

/**
 * A node of a tree as the PrimeFaces tree shows it: it wraps a node of the answer, and its
 * children are the wrapped node's, read again at each call so that changes to the answer show
 * (the adapters of children still there are kept, with their selection; the row keys, "0_2" for
 * the third child of the first node, follow the places). Whether it is open is the wrapped node's.
 */
public class TreeNodeAdapter implements TreeNode, Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixTreeNode wrapped;

	/**
	 * Null for the root adapter, which is built with the public constructor.
	 */
	private TreeNode parent;

	private List<TreeNode> children = new ArrayList<>();

	private String type = "default";

	private String rowKey;

	private boolean selected;

	private boolean partialSelected;

	/**
	 * This constructor is for the root: parent and rowKey stay null until set.
	 */
	public TreeNodeAdapter(TelbetixTreeNode root) {
		this.wrapped = root;
	}

	private TreeNodeAdapter(TelbetixTreeNode node, TreeNode parent) {
		this(node);
		this.parent = parent;
	}

	public TelbetixTreeNode getWrapped() {
		return wrapped;
	}

	@Override
	public Object getData() {
		return wrapped;
	}

	@Override
	public List<TreeNode> getChildren() {
		List<TreeNode> now = new ArrayList<>();
		// The root's children get keys "0", "1" and so on. Deeper nodes append "_" and their
		// place, for example "0_2".
		String prefix = rowKey == null || "root".equals(rowKey) ? "" : rowKey + "_";
		for (TelbetixTreeNode child : wrapped.getChildren()) {
			// Adapters are matched by identity of the wrapped node. The search is linear, so each
			// call costs time quadratic in the child count.
			TreeNode adapter = children.stream().filter(a -> ((TreeNodeAdapter) a).wrapped == child).findFirst()
					.orElseGet(() -> new TreeNodeAdapter(child, this));
			// Keys are set again on every call because places shift when children are inserted or
			// removed.
			adapter.setRowKey(prefix + now.size());
			now.add(adapter);
		}
		// The list is replaced, so adapters of removed children are dropped together with their
		// selection.
		children = now;
		return children;
	}

	@Override
	public int getChildCount() {
		// Reads the wrapped node directly, without building adapters.
		return wrapped.getChildCount();
	}

	@Override
	public boolean isLeaf() {
		return wrapped.isLeaf();
	}

	@Override
	public boolean isExpanded() {
		return wrapped.isExpanded();
	}

	@Override
	public void setExpanded(boolean expanded) {
		wrapped.setExpanded(expanded);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelectable() {
		return !wrapped.isNoSelect();
	}

	/**
	 * Selectability comes only from the wrapped node; the value passed here is not kept.
	 */
	@Override
	public void setSelectable(boolean selectable) {
	}

	@Override
	public boolean isPartialSelected() {
		return partialSelected;
	}

	@Override
	public void setPartialSelected(boolean partialSelected) {
		this.partialSelected = partialSelected;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	@Override
	public void clearParent() {
		this.parent = null;
	}

	@Override
	public String getRowKey() {
		return rowKey;
	}

	@Override
	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}
}
