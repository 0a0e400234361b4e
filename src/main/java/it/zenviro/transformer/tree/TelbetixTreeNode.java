package it.zenviro.transformer.tree;

import com.telbetix.service.GatewayFunRequest;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.Service;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * A tree answer, and each of its nodes: an object with its children, its row of cells (the columns
 * are the root's) and the FUN that loads its children.
 */
public class TelbetixTreeNode implements TelbetixDataStructure {

	/**
	 * Nodes store only their row; the columns live in the root's map, which every node reads
	 * through getColumnsMap.
	 */
	private static final long serialVersionUID = 1L;

	private TelbetixObject userObject;

	private TelbetixTreeNode parent;

	private final List<TelbetixTreeNode> children = new ArrayList<>();

	private final Map<String, Column> columnsMap = new LinkedHashMap<>();

	private Row row = new Row();

	private FUN fun;

	/**
	 * Defaults to true so that a node built in code counts as loaded. Only a node read with a Fun
	 * attribute starts false.
	 */
	private boolean childrenRetrieved = true;

	private boolean cacheChildren;

	private boolean expanded;

	private String text;

	private String stato = "";

	private Service service;

	private TelbetixVariables variables;

	private GatewayFunRequest gatewayFunRequest;

	private String debugInfo;

	public TelbetixTreeNode() {
	}

	public TelbetixTreeNode(TelbetixObject userObject) {
		this.userObject = userObject;
	}

	/** Reads a Tree element (see stubs/provider/README.md): the root, holding the nodes. */
	public static TelbetixTreeNode fromXml(Element root) {
		TelbetixTreeNode tree = new TelbetixTreeNode();
		for (Element e : XmlElements.children(root, "Service")) {
			// When there are several Service elements, the last one wins.
			tree.service = Service.fromXml(e);
		}
		for (Element columns : XmlElements.children(root, "Columns")) {
			for (Element e : XmlElements.children(columns, "Column")) {
				Column column = Column.fromXml(e);
				// Columns are keyed by code. A repeated code replaces the earlier column but keeps
				// its first place, since a LinkedHashMap keeps the order of first insertion.
				tree.columnsMap.put(column.getCode(), column);
			}
		}
		// getAttribute gives "" for a missing attribute, so a tree read from XML never has a null
		// stato.
		tree.stato = root.getAttribute("Stato");
		readNodes(root, tree);
		tree.variables = TelbetixVariables.fromXml(root);
		return tree;
	}

	private static void readNodes(Element element, TelbetixTreeNode parent) {
		for (Element e : XmlElements.children(element, "Node")) {
			TelbetixTreeNode node = new TelbetixTreeNode(TelbetixObject.fromXml(e));
			node.stato = e.getAttribute("Stato");
			parent.add(node);
			// The row is read against the root's columns, reached through the parent. The parent
			// is always already attached, because the recursion below runs only after add.
			node.row = TelbetixTableImpl.readRow(e, parent.getColumnsMap());
			// An empty Fun attribute means the node loads nothing. Such a node is a leaf unless
			// nested Node elements give it children.
			if (!e.getAttribute("Fun").isEmpty()) {
				node.setFunFromString(e.getAttribute("Fun"));
				node.childrenRetrieved = false;
			}
			// Nested Node elements become this node's children, so the tree's depth follows the
			// XML nesting.
			readNodes(e, node);
		}
	}

	public TelbetixObject getUserObject() {
		return userObject;
	}

	public void setUserObject(TelbetixObject userObject) {
		this.userObject = userObject;
	}

	/** The node's object. */
	public TelbetixObject getContent() {
		return userObject;
	}

	public String getCodice() {
		return userObject == null ? "" : userObject.getCodice();
	}

	public String getTesto() {
		return userObject == null ? "" : userObject.getTesto();
	}

	/** The text shown for the node: the one prepared, else the object's text, else its code. */
	public String getText() {
		if (text != null) {
			return text;
		}
		return getTesto().isEmpty() ? getCodice() : getTesto();
	}

	/** Prepares the shown text from a text and a code: the text, or the code when it is blank. */
	public void prepareText(String text, String code) {
		// Blank means null or only whitespace. For example, text "  " with code "A1" shows "A1".
		this.text = text == null || text.trim().isEmpty() ? code : text;
	}

	/** The outcome of the FUN that built the node; "OK" on success. */
	public String getStato() {
		return stato;
	}

	public TelbetixTreeNode getParent() {
		return parent;
	}

	public void setParent(TelbetixTreeNode parent) {
		this.parent = parent;
	}

	public TelbetixTreeNode getRoot() {
		// Walks up to the node with no parent. getColumnsMap does this walk on every call, so its
		// cost grows with depth.
		TelbetixTreeNode root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public List<TelbetixTreeNode> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	/** A leaf has no children and none to load. */
	public boolean isLeaf() {
		// A node whose FUN has not run yet is not a leaf, even with no children, so the tree still
		// offers to open it.
		return children.isEmpty() && childrenRetrieved;
	}

	public void add(TelbetixTreeNode child) {
		insert(child, children.size());
	}

	public void insert(TelbetixTreeNode child, int index) {
		// The child is first detached from its old parent, so a node is never in two child lists.
		// The index then applies to the list as it is after that removal.
		if (child.parent != null) {
			child.parent.remove(child);
		}
		child.parent = this;
		children.add(index, child);
	}

	public void remove(TelbetixTreeNode child) {
		// The class does not override equals, so the removal, like getIndex, goes by identity. The
		// parent is cleared only when the child was in the list.
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public int getIndex(TelbetixTreeNode child) {
		return children.indexOf(child);
	}

	/** Whether that node is this one or one of its ancestors. */
	public boolean isNodeAncestor(TelbetixTreeNode node) {
		for (TelbetixTreeNode n = this; n != null; n = n.parent) {
			if (n == node) {
				return true;
			}
		}
		return false;
	}

	/** The path to the node: its ancestors, the root first, and the node itself last. */
	public List<TelbetixTreeNode> getAncestors() {
		List<TelbetixTreeNode> ancestors = new ArrayList<>();
		// Each step inserts at the front. For root A, child B and grandchild C, called on C this
		// gives [A, B, C].
		for (TelbetixTreeNode n = this; n != null; n = n.parent) {
			ancestors.add(0, n);
		}
		return ancestors;
	}

	/** This node and its descendants, each before its children. */
	public Enumeration<TelbetixTreeNode> preorderEnumeration() {
		// This is a snapshot taken now; changes to the tree afterwards do not show in the
		// enumeration.
		List<TelbetixTreeNode> list = new ArrayList<>();
		collect(this, list);
		return Collections.enumeration(list);
	}

	private static void collect(TelbetixTreeNode node, List<TelbetixTreeNode> list) {
		list.add(node);
		node.children.forEach(c -> collect(c, list));
	}

	public Row getRow() {
		return row;
	}

	public void setRow(Row row) {
		this.row = row;
	}

	/** The columns of the node rows: the root's. */
	public Map<String, Column> getColumnsMap() {
		// This is the root's live map, so a column put through any node is seen by every node of
		// the tree.
		return getRoot().columnsMap;
	}

	public Collection<Column> getColumns() {
		return getColumnsMap().values();
	}

	public List<Column> getVisibleColumns() {
		return getColumns().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
	}

	/** The column before the one of that code; null when first or absent. */
	public Column getPrevColumn(String code) {
		// For columns A, B, C: "B" gives A, while "A" and an absent code give null.
		Column prev = null;
		for (Column c : getColumns()) {
			if (c.getCode().equals(code)) {
				return prev;
			}
			prev = c;
		}
		return null;
	}

	/** The nearest G column before the one of that code; null when none. */
	public Column getPrevGColumn(String code) {
		// For columns A(G), B, C(G), D: "D" gives C, and "B" and "C" both give A.
		Column prevG = null;
		for (Column c : getColumns()) {
			if (c.getCode().equals(code)) {
				return prevG;
			}
			if (c.isGColumn()) {
				prevG = c;
			}
		}
		return null;
	}

	/** The FUN that loads the node's children. */
	public FUN getFun() {
		return fun;
	}

	public void setFun(FUN fun) {
		this.fun = fun;
	}

	public void setFunFromString(String fun) {
		this.fun = new FUNParser().parse(fun);
	}

	public boolean isChildrenRetrieved() {
		return childrenRetrieved;
	}

	public void setChildrenRetrieved(boolean childrenRetrieved) {
		this.childrenRetrieved = childrenRetrieved;
	}

	public boolean isCacheChildren() {
		return cacheChildren;
	}

	public void setCacheChildren(boolean cacheChildren) {
		this.cacheChildren = cacheChildren;
	}

	/** Whether the node's object has a FUN to run. */
	public boolean hasAction() {
		return userObject != null && userObject.getExec() != null && !userObject.getExec().isEmpty();
	}

	/**
	 * The comparison is exact and case-sensitive.
	 */
	public boolean isNoSelect() {
		return userObject != null && "NoSelect".equals(userObject.getLeaf());
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public Service getService() {
		return service;
	}

	public TelbetixVariables getVariables() {
		return variables;
	}

	@Override
	public GatewayFunRequest getGatewayFunRequest() {
		return gatewayFunRequest;
	}

	@Override
	public void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest) {
		this.gatewayFunRequest = gatewayFunRequest;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	/** The text form that the converter stnConverter reads back: TPK(..) EXEC(..) TESTO(..) ROW(..). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (userObject != null) {
			// With no object, only the ROW part is written. Its leading blank is removed by the
			// final trim.
			sb.append("TPK(").append(userObject.getCanonicalForm()).append(")");
			if (userObject.getExec() != null) {
				sb.append(" EXEC(").append(userObject.getExec()).append(")");
			}
			sb.append(" TESTO(").append(userObject.getTesto()).append(")");
		}
		// The null check matters because setRow accepts null. Each cell is written as
		// code(canonical form) followed by a blank; the last blank stays inside the parentheses.
		if (row != null && !row.isEmpty()) {
			sb.append(" ROW(");
			row.forEach((k, v) -> sb.append(k).append("(").append(v.getTelbetixObject().getCanonicalForm()).append(") "));
			sb.append(")");
		}
		return sb.toString().trim();
	}
}
