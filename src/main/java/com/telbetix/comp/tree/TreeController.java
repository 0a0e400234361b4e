/*
 * Backs a tree component by wrapping its TelbetixTreeNode model in TreeNodeAdapter objects, which
 * are cached in the tree's user data. It also derives CSS classes, icons and menus for rendering,
 * and handles expand, select, double-click, edit, add, delete and drag-reorder events. Structural
 * edits change the node model first, then either rebuild the cached adapter through rootOf or
 * refresh the existing one, and finally fire the view-update event. Dynamisms are gathered from
 * the tree by event name and run per node with that node's object and row map. The filter and
 * totals toggles rewrite a setup entry, install it as the default setup and reapply it through the
 * DAO.
 */
package com.telbetix.comp.tree;

import com.telbetix.comp.TelbetixTreeNodeController;
import com.telbetix.comp.tree.dao.TreeDAO;
import com.telbetix.dyn.TargetIdsUpdater;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.setup.wizard.SetupWizardUtils;
import com.telbetix.webui.css.CSSStyleClassGenerator;
import com.telbetix.webui.gclass.GCellHelper;
import com.telbetix.webui.gcless.GCellsUtils;
import com.telbetix.webui.icons.IconController;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.tree.Tree;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.component.TreeNodeAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuModel;
import org.primefaces.model.menu.Submenu;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class TreeController extends TelbetixTreeNodeController {

	/**
	 * CSS class prefix that every node class gets while the tree is in editing mode, whatever the
	 * node's own style.
	 */
	static final String EDITABLE_TRE = "editable-tre";

	private static final Logger LOGGER = LoggerFactory.getLogger(TreeController.class);

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	@Inject
	private TreeDAO treeDAO;

	@Inject
	private IconController iconController;

	/**
	 * Recurses into each child before calling toRemove on it, so deeper levels are handled before
	 * their parents; a node with no children returns at once.
	 */
	private static void applyFilter(TreeNodeAdapter node, String filter) {
		if (node.getChildCount() > 0) {
			final Iterator<TreeNode> iterator = node.getChildren().iterator();
			while (iterator.hasNext()) {
				final TreeNodeAdapter next = (TreeNodeAdapter) iterator.next();
				applyFilter(next, filter);
				if (toRemove(next, filter)) {
				}
			}
		}
	}

	/**
	 * Case-insensitive substring test done by upper-casing both strings; an empty filter matches
	 * any text and a null argument throws. Example: text "Root Node" with filter "node" compares
	 * "ROOT NODE" against "NODE" and gives true.
	 */
	public static boolean containsFilter(String text, String filter) {
		return text.toUpperCase().contains(filter.toUpperCase());
	}

	/**
	 * A TRE component is the tree itself and a DYN component yields its delegate cast to Tree; any
	 * other component type returns null.
	 */
	static Tree getActualTree(TelbetixUIComponent component) {
		Tree myTree = null;
		if (component.getComponentType().equals(ComponentType.TRE)) {
			myTree = (Tree) component;
		} else if (component.getComponentType().equals(ComponentType.DYN)) {
			myTree = (Tree) ((Dyn) component).getDelegate();
		}
		return myTree;
	}

	/**
	 * True when the tree has any dynamism at all, whatever its event, or when the node itself
	 * reports an action.
	 */
	public static boolean hasAction(Tree tree, TelbetixTreeNode telbetixTreeNode) {
		return !tree.getDynamisms().isEmpty() || telbetixTreeNode.hasAction();
	}

	/**
	 * Visible columns are taken from the root node only, so every row of the tree shares one
	 * column set.
	 */
	public static List<Column> getVisibleColumns(Tree tree) {
		final TelbetixTreeNode snode = tree.getRoot();
		return snode.getVisibleColumns();
	}

	/**
	 * Builds the adapter from the model root only when none is cached, then stores it in the user
	 * data. On that first build the whole adapter tree is collapsed, unless the tree is expanded
	 * or in editing mode, in which case every branch is expanded. Later calls return the cached
	 * adapter untouched, so callers that change the model clear the user data first to force a
	 * rebuild.
	 */
	public static TreeNode rootOf(Tree tree) {
		TreeNode adapter = (TreeNode) tree.getUserData();
		if (adapter == null) {
			adapter = new TreeNodeAdapter(tree.getRoot());
			tree.setUserData(adapter);
			if (!(tree.isExpanded() || tree.getIsEditing())) {
				collapse(adapter);
			} else {
				expand(adapter);
			}
		}
		return adapter;
	}

	/**
	 * Returns the cached adapter or builds it through rootOf, so callers always get an adapter
	 * tied to the current user data.
	 */
	public static TreeNode getUserData(Tree tree) {
		TreeNode adapter = (TreeNode) tree.getUserData();
		if (adapter == null) {
			return rootOf(tree);
		}
		return adapter;
	}

	/**
	 * Only nodes with children are flagged expanded; leaves keep their flag and end the recursion.
	 */
	private static void expand(TreeNode adapter) {
		if (adapter.getChildCount() > 0) {
			adapter.setExpanded(true);
			for (TreeNode tn : adapter.getChildren()) {
				expand(tn);
			}
		}
	}

	/**
	 * Mirrors expand: it clears the flag on every branch below and including the given node and
	 * leaves leaves untouched.
	 */
	public static void collapse(TreeNode adapter) {
		if (adapter.getChildCount() > 0) {
			adapter.setExpanded(false);
			for (TreeNode tn : adapter.getChildren()) {
				collapse(tn);
			}
		}
	}

	/**
	 * In editing mode only the editable class and a space are returned, whatever the style.
	 * Otherwise a styled node gets the G-cell marker plus the class generated from its style, and
	 * an unstyled node gets an empty string.
	 */
	public String getTreeNodeClass(TelbetixObject treeNode, Tree tree) {
		if (treeNode != null && !StringUtils.isEmpty(treeNode.getStyle())) {
			return tree.getIsEditing() ? EDITABLE_TRE + " " : "-telbetix-cell-G " + CSSStyleClassGenerator.getSecureCellGClass(treeNode.getStyle(), tree);
		} else {
			return tree.getIsEditing() ? EDITABLE_TRE + " " : "";
		}
	}

	/**
	 * Picks the class source in three steps: the cell of the preceding column when that column is
	 * a G column; otherwise the cell of an earlier G column when GCellHelper gives it a class;
	 * otherwise the style of the cell itself. The result is an empty string for a null row or
	 * column, or when no source gives a class.
	 */
	public String getCellClass(Row myRow, Column column, Tree tree) {
		String cellClass = "";

		if (myRow == null || column == null) {
			return cellClass;
		}
		Column prev = tree.getRoot().getPrevColumn(column.getCode());

		if (null != prev && prev.isGColumn()) {
			cellClass = GCellsUtils.getCellClass(myRow.get(prev.getCode()).getTelbetixObject(), tree);
		} else {
			Column prevGCol = tree.getRoot().getPrevGColumn(column.getCode());

			if (prevGCol != null) {
				String cssClass = GCellHelper.getPreviousGCellClass(myRow.get(prevGCol.getCode()).getTelbetixObject());

				if (cssClass != null) {
					/* for setting G-Cell class */
					cellClass = "-telbetix-cell-G " + CSSStyleClassGenerator.getSecureCellGClass(cssClass, tree);
				}
			} else {
				Cell cell = myRow.get(column.getCode());

				TelbetixObject so = null != cell ? cell.getTelbetixObject() : null;

				if (so != null) {
					String style = so.getStyle();
					if (!StringUtils.isEmpty(style)) {
						/* for setting G-Cell class */
						cellClass = "-telbetix-cell-G " + CSSStyleClassGenerator.getSecureCellGClass(style, tree);
					}
				}
			}
		}

		return cellClass;
	}


	/**
	 * Depth-first search below the given adapter that matches the wrapped node by identity (==),
	 * not by equals. The adapter passed in is never compared itself, so looking up the root node
	 * returns null.
	 */
	public static TreeNodeAdapter getNode(TreeNodeAdapter adapter, TelbetixTreeNode telbetixTreeNode) {
		if (adapter.getChildCount() > 0) {
			for (TreeNode tn : adapter.getChildren()) {
				TreeNodeAdapter tna = (TreeNodeAdapter) tn;
				if (tna.getWrapped() == telbetixTreeNode) {
					return tna;
				} else {
					tna = getNode(tna, telbetixTreeNode);
					if (tna != null) {
						return tna;
					}
				}
			}
		}
		// Not found
		return null;
	}

	/**
	 * Flips the filter flag: a resolved value of "No", in any case, becomes "Yes", and anything
	 * else, including null, becomes "No". The new value is written into the setup entry, which is
	 * installed as the default setup before the tree's setup is reapplied and the view refreshed.
	 */
	public void changeColumnsFilterState(Tree tree) {
		if (null != tree) {
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(tree);
			System.out.println(tree.getResolvedAttrValue(SetupFieldType.TRE_FILTER_ENABLED));
			if ("No".equalsIgnoreCase(tree.getResolvedAttrValue(SetupFieldType.TRE_FILTER_ENABLED))) {
				se.getAttributes().put(SetupFieldType.TRE_FILTER_ENABLED.getName(), "Yes");
			} else {
				se.getAttributes().put(SetupFieldType.TRE_FILTER_ENABLED.getName(), "No");
			}
			tree.setDefaultSetup(se);
			treeDAO.applySetup(tree, tree.getSetup());
			viewUpdateEvent.fire(tree);
		}
	}

	/**
	 * Show-total becomes "Yes" only when totals are currently inactive, otherwise "No". The
	 * default-total attribute is written back with its current value, so toggling never changes
	 * it.
	 */
	public void changeColumnsTotalsState(Tree tree) {
		if (null != tree) {
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(tree);
			String shwTotal = "No";

			// A missing default total is stored as an empty string, so after this call the map
			// holds a non-null value for that key.
			String dftTotal = null == se.getAttributes().get(SetupFieldType.TRE_DFT_TOTAL.getName()) ? "" : se.getAttributes().get(SetupFieldType.TRE_DFT_TOTAL.getName());

			if (!tree.isColumnsTotalsActive()) {
				shwTotal = "Yes";
			}

			se.getAttributes().put(SetupFieldType.TRE_SHOW_TOTAL.getName(), shwTotal);
			se.getAttributes().put(SetupFieldType.TRE_DFT_TOTAL.getName(), dftTotal);
			tree.setDefaultSetup(se);
			treeDAO.applySetup(tree, tree.getSetup());
			viewUpdateEvent.fire(tree);
		}
	}

	/**
	 * Only leaves whose text lacks the filter qualify; a node with children never does. The node's
	 * data is cast to TelbetixTreeNode.
	 */
	private static boolean toRemove(TreeNode node, String filter) {
		TelbetixTreeNode snode = (TelbetixTreeNode) node.getData();
		return node.getChildCount() == 0 && !containsFilter(snode.getText(), filter);
	}

	/**
	 * Preorder: each node is added before all of its descendants.
	 */
	private static void addNodeAndChildren(List<TreeNodeAdapter> lst, TreeNodeAdapter node) {
		lst.add(node);
		for (TreeNode child : node.getChildren()) {
			addNodeAndChildren(lst, (TreeNodeAdapter) child);
		}
	}

	/**
	 * Both the "DblClick" and "dblclick" spellings are collected, and each dynamism runs with the
	 * node's user object, its row as an object map, and the node.
	 */
	public void doubleClick(TelbetixUIComponent component, TelbetixTreeNode node) {
		final Tree myTree = getActualTree(component);
		final List<Dynamism> dyns = myTree.getDynamisms("DblClick");
		dyns.addAll(myTree.getDynamisms("dblclick"));
		dyns.forEach(d -> executeDinamism(d, node.getUserObject(), node.getRow().toTelbetixObjectMap(), node));
	}

	/**
	 * The tree is resolved through getActualTree first; for a TRE tree this is the same object.
	 */
	public boolean hasDynamisms(Tree tree) {
		return !getDynamisms(getActualTree(tree)).isEmpty();
	}

	/**
	 * Concatenates the click, select, change and *ALL lists in that order; a dynamism listed under
	 * several names appears several times.
	 */
	public List<Dynamism> getDynamisms(Tree tree) {
		final List<Dynamism> dyns = tree.getDynamisms("click");
		dyns.addAll(tree.getDynamisms("select"));
		dyns.addAll(tree.getDynamisms("change"));
		dyns.addAll(tree.getDynamisms("*ALL"));
		return dyns;
	}

	public void execDynamisms(Tree tree, TelbetixTreeNode telbetixTreeNode) {
		Tree myTree = TreeController.getActualTree(tree);
		execDyns(myTree, telbetixTreeNode, getDynamisms(myTree), true);
	}

	/**
	 * Executes the automatic dynamisms configured on the tree (selection and
	 * click of an item).
	 */
	public void executeAutomaticDinamism(Tree tree) {

		// The change and *ALL dynamisms go to the automatically selected item. SelFirst takes
		// precedence over SelName, which takes precedence over SelItem, so at most one item is
		// selected. ClickItem is handled on its own afterwards with the click dynamisms, expanding
		// that item without selecting it.
		List<Dynamism> changeDyns = tree.getDynamisms("change");
		changeDyns.addAll(tree.getDynamisms("*ALL"));

		List<Dynamism> clickDyns = tree.getDynamisms("click");

		// execute dynamisms for item identified with SelFirst
		if (tree.getSelFirst()) {
			executeDynsForSelFirst(tree, changeDyns, true, false);

		} else

		// execute dynamisms for item identified with SelName (the first item containing
		// selName string)
		if (!StringUtils.isEmpty(tree.getSelName())) {
			executeDynsForItemWithName(tree, tree.getSelName(), changeDyns, true, false);

		} else if (tree.getSelItem() > 0) {
			// SelItem is a 1-based preorder position; zero or a negative value means no selection.
			executeDynsForItemWithIndex(tree, tree.getSelItem(), changeDyns, true, false);
		}

		// Runs after any selection, so click dynamisms see the variables the selection left on the
		// tree.
		if (tree.getClickItem() > 0) {
			executeDynsForItemWithIndex(tree, tree.getClickItem(), clickDyns, false, true);
		}
	}

	/**
	 * Targets the first child of the model root, the first top-level item; a null or empty child
	 * list runs nothing.
	 */
	public void executeDynsForSelFirst(Tree tree, List<Dynamism> changeDyns, boolean isToSelect, boolean isToExpand) {
		if (null != tree.getRoot().getChildren() && !tree.getRoot().getChildren().isEmpty()) {
			TelbetixTreeNode telbetixTreeNode = tree.getRoot().getChildren().iterator().next();
			execDynsForTelbetixTreeNode(changeDyns, tree, telbetixTreeNode, telbetixTreeNode.getUserObject(), isToSelect, isToExpand);
		}
	}

	/**
	 * From the tree passed in input, it iterates on the tree nodes in preorder and
	 * it executes dynamisms for the item found in the itemIndex position.
	 * 
	 * @param tree           the tree that is involved in this method
	 * @param itemIndex      the index of the item we want to interact with
	 * @param dyns           the dynamism that must executed for the chosen item
	 * @param isToSelect     if true, it marks the node as the selected node for the
	 *                       present tree and it calls the dynamisms dealing with
	 *                       the selection of an item in the tree
	 * @param isToExpand     if true, it marks the node as expanded node for the
	 *                       present tree
	 */
	private void executeDynsForItemWithIndex(Tree tree, int itemIndex, List<Dynamism> dyns, boolean isToSelect, boolean isToExpand) {
		// Positions count every node below the root in preorder, starting at 1. Example: root with
		// children A (which has child A1) and B gives 1 for A, 2 for A1 and 3 for B. An index
		// beyond the count ends the loop without running anything.
		if (!tree.getRoot().getChildren().isEmpty()) {
			Enumeration<TelbetixTreeNode> enumeration = tree.getRoot().preorderEnumeration();

			// the first node is the node associated to the tree itself, that's why we need
			// to call next on the enumeration
			enumeration.nextElement();

			int i = 0;
			boolean found = false;
			while (enumeration.hasMoreElements()) {
				// The counter is advanced before the comparison, so the element fetched on a match
				// is the itemIndex-th node after the skipped root.
				found = ++i == itemIndex;
				if (found) {
					TelbetixTreeNode telbetixTreeNode = enumeration.nextElement();
					TelbetixObject telbetixObject = telbetixTreeNode.getUserObject();
					execDynsForTelbetixTreeNode(dyns, tree, telbetixTreeNode, telbetixObject, isToSelect, isToExpand);
					return;
				} else {
					enumeration.nextElement();
				}
			}
		}
	}

	/**
	 * From the tree passed in input, it iterates on the tree nodes in preorder and
	 * it executes dynamisms for the first item whose text contains the itemName
	 * passed in input.
	 * 
	 * @param tree            the tree that is involved in this method
	 * @param itemName        the partial name of the item we want to interact with
	 * @param dyns            the dynamism that must executed for the chosen item
	 * @param isToSelect      if true, it marks the node as the selected node for
	 *                        the present tree and it calls the dynamisms dealing
	 *                        with the selection of an item in the tree
	 * @param isToExpand      if true, it marks the node as expanded node for the
	 *                        present tree
	 */
	private void executeDynsForItemWithName(Tree tree, String itemName, List<Dynamism> dyns, boolean isToSelect, boolean isToExpand) {
		if (!tree.getRoot().getChildren().isEmpty()) {
			Enumeration<TelbetixTreeNode> enumeration = tree.getRoot().preorderEnumeration();

			// the first node is the node associated to the tree itself, that's why we need
			// to call next on the enumeration
			enumeration.nextElement();

			boolean found = false;
			while (enumeration.hasMoreElements() && !found) {
				TelbetixTreeNode telbetixTreeNode = enumeration.nextElement();
				// Unlike containsFilter, this match is case-sensitive; nodes with null text are
				// skipped and the first match in preorder wins.
				if (null != telbetixTreeNode.getText() && telbetixTreeNode.getText().contains(itemName)) {
					found = true;
					execDynsForTelbetixTreeNode(dyns, tree, telbetixTreeNode, telbetixTreeNode.getUserObject(), isToSelect, isToExpand);
					return;
				}
			}

		}
	}

	/**
	 * Syncs the adapter state first, then runs the dynamisms, then schedules the tree for partial
	 * rendering. Selecting sets the tree's selection and flags the adapter. Expanding flags the
	 * adapter and calls onNodeExpand, so children and variables are in place before the dynamisms
	 * run.
	 */
	private void execDynsForTelbetixTreeNode(List<Dynamism> dyns, Tree tree, TelbetixTreeNode telbetixTreeNode, TelbetixObject telbetixObject, boolean isToSelect, boolean isToExpand) {
		TreeNode userData = getUserData(tree);
		if (null != userData) {
			TreeNodeAdapter selection = getNode((TreeNodeAdapter) userData, telbetixTreeNode);

			if (isToSelect) {
				tree.setSelected(selection);
				selection.setSelected(true);
			}

			if (isToExpand && null != selection && !selection.isLeaf()) {
				selection.setExpanded(true);

				if (tree.isDynExpand() || (!tree.isDynExpand() && selection.isExpanded())) {
					onNodeExpand(selection.getWrapped(), tree);
				}

			}

		}

		// Each dynamism receives the object passed in, which is not necessarily the node's own
		// user object, together with the node's row map and the node.
		dyns.forEach(d -> executeDinamism(d, telbetixObject, telbetixTreeNode.getRow().toTelbetixObjectMap(), telbetixTreeNode));

		// The component id is "tree_" plus the tree key, looked up from the view root; when it is
		// found, its client id is added to the ids re-rendered by the partial response, and when
		// it is absent nothing is added.
		UIComponent uiComponent = TargetIdsUpdater.findComponent("tree_" + tree.getKey(), FacesContext.getCurrentInstance().getViewRoot());
		if (null != uiComponent)
			FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add(uiComponent.getClientId());
	}

	/**
	 * Only the root's direct children become top-level entries: nodes with children become
	 * submenus built recursively, and the others become plain items labelled with their object's
	 * getTesto value.
	 */
	public MenuModel getAsMenu(Tree tree) {
		final MenuModel model = new DefaultMenuModel();
		for (TelbetixTreeNode tn : tree.getRoot().getChildren()) {
			if (null != tn.getChildren() && !tn.getChildren().isEmpty()) {
				model.addElement(getSubMenu(tn));
			} else {
				DefaultMenuItem item = new DefaultMenuItem(tn.getUserObject().getTesto());
				model.addElement(item);
			}
		}
		return model;
	}

	/**
	 * Transforms the tree items in a list.
	 */
	public static List<TreeNodeAdapter> getListFromTree(Tree tree) {
		// Flattens the adapter tree in preorder, leaving out the root adapter itself; the adapter
		// is built first if it is not cached yet.
		final List<TreeNodeAdapter> lst = new ArrayList<>();
		TreeNode userData = getUserData(tree);
		if (null != userData) {
			TreeNodeAdapter root = (TreeNodeAdapter) userData;
			for (TreeNode node : root.getChildren()) {
				addNodeAndChildren(lst, (TreeNodeAdapter) node);
			}
		}
		return lst;
	}

	/**
	 * Recursion decides by isLeaf: leaves become items, and every other node becomes a nested
	 * submenu labelled with its text.
	 */
	private Submenu getSubMenu(TelbetixTreeNode node) {
		DefaultSubMenu submenu = new DefaultSubMenu(node.getUserObject().getTesto());
		for (TelbetixTreeNode tn : node.getChildren()) {
			if (tn.isLeaf()) {
				DefaultMenuItem item = new DefaultMenuItem(tn.getUserObject().getTesto());
				submenu.addElement(item);
			} else {
				submenu.addElement(getSubMenu(tn));
			}
		}
		return submenu;
	}

	/**
	 * The handlers reach the DAO and the event through these package-visible accessors.
	 */
	TreeDAO getTreeDAO() {
		return treeDAO;
	}

	Event<IdentifiableComponent> getViewUpdateEvent() {
		return viewUpdateEvent;
	}

	/**
	 * Compared by identity with the tree's editing node, so a null node is never reported as being
	 * edited.
	 */
	public boolean isEditingNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		return null != treeNode && treeNode == ((Tree) component).getEditingNode();
	}

	/**
	 * The parent's adapter is looked up before the model changes. A new node with an empty object
	 * and an empty leaf value is then appended as the last child, and its parent link is set
	 * explicitly. Because the cached adapter is cleared, the next getUserData or rootOf call
	 * rebuilds it from the model and applies the collapse/expand rule again.
	 */
	public void onAddChildNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		final Tree tree = (Tree) component;
		TreeNodeAdapter nodeadpt = getNode((TreeNodeAdapter) getUserData(tree), treeNode);

		TelbetixTreeNode treeNodeNew = new TelbetixTreeNode(new TelbetixObject());
		treeNodeNew.getContent().setLeaf("");
		treeNode.add(treeNodeNew);
		treeNodeNew.setParent(treeNode);
		tree.setUserData(null);

		if (null == nodeadpt) {
			tree.setUserData(null);
			rootOf(tree);
		} else {
			nodeadpt.getChildren();
		}
		getViewUpdateEvent().fire(component);
	}

	/**
	 * The new node is appended at the end of treeNode's parent's children, not directly after
	 * treeNode. For a top-level node the parent is the model root, which getNode never matches, so
	 * the rebuild branch is taken.
	 */
	public void onAddSiblingNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		final Tree tree = (Tree) component;
		TreeNodeAdapter nodeadpt = getNode((TreeNodeAdapter) getUserData(tree), treeNode.getParent());

		TelbetixTreeNode treeNodeNew = new TelbetixTreeNode(new TelbetixObject());
		treeNodeNew.getContent().setLeaf("");
		treeNode.getParent().add(treeNodeNew);
		treeNodeNew.setParent(treeNode.getParent());

		if (null == nodeadpt) {
			tree.setUserData(null);
			rootOf(tree);
		} else {
			nodeadpt.getChildren();
		}
		getViewUpdateEvent().fire(component);
	}

	/**
	 * Marks the node as the one being edited; onSaveNode and onUndoEdit clear it again.
	 */
	public void onEditNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		final Tree tree = (Tree) component;
		tree.setEditingNode(treeNode);
		getViewUpdateEvent().fire(component);
	}

	/**
	 * The parent's adapter is found before removal, while the parent link still exists. The same
	 * refresh rule as the add handlers then applies.
	 */
	public void onDeleteNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		final Tree tree = (Tree) component;
		TreeNodeAdapter nodeadpt = getNode((TreeNodeAdapter) getUserData(tree), treeNode.getParent());

		treeNode.getParent().remove(treeNode);

		if (null == nodeadpt) {
			tree.setUserData(null);
			rootOf(tree);
		} else {
			nodeadpt.getChildren();
		}
		getViewUpdateEvent().fire(component);
	}

	/**
	 * Moves the selection flag from the old adapter to the new one. In dyn-expand mode, an
	 * unloaded branch is expanded first and the view always refreshes. Otherwise leaves and nodes
	 * with an action run the select dynamisms, and other branches only refresh the view.
	 */
	public void onListSelected(TelbetixUIComponent component, TreeNodeAdapter treeNode) {
		final Tree tree = (Tree) component;
		if (null != getUserData(tree)) {
			final TreeNodeAdapter oldSelection = (TreeNodeAdapter) tree.getSelected();
			if (oldSelection != null) {
				oldSelection.setSelected(false);
			}
			tree.setSelected(treeNode);
			treeNode.setSelected(true);
		}

		TelbetixTreeNode telbetixTreeNode = treeNode.getWrapped();
		if (((Tree) component).isDynExpand() && !telbetixTreeNode.isLeaf() && !telbetixTreeNode.isChildrenRetrieved()) {
			onNodeExpand(telbetixTreeNode, (Tree) component);
			// A branch that is still empty after expansion is marked retrieved, so later clicks
			// skip loading, and it runs dynamisms like a leaf when an action exists.
			if (0 == telbetixTreeNode.getChildCount()) {
				telbetixTreeNode.setChildrenRetrieved(true);
				if (hasAction((Tree) component, telbetixTreeNode))
					execDynamisms((Tree) component, telbetixTreeNode);
			}
			getViewUpdateEvent().fire(component);
		} else {
			if (telbetixTreeNode.isLeaf() || hasAction((Tree) component, telbetixTreeNode)) {
				execDynamisms((Tree) component, telbetixTreeNode);
			} else {
				getViewUpdateEvent().fire(component);
			}
		}
	}

	/**
	 * Collapse events are accepted and change nothing on the server side.
	 */
	public void onNodeCollapse(NodeCollapseEvent event) {
	}

	/**
	 * The text and code are passed through the tree's expression evaluation before prepareText.
	 * Without a user object, only edit mode ends.
	 */
	public void onSaveNode(TelbetixUIComponent component, TelbetixTreeNode treeNode) {
		final Tree tree = (Tree) component;
		if (treeNode.getUserObject() != null) {

			treeNode.prepareText(tree.evaluateExpression(treeNode.getUserObject().getTesto()), tree.evaluateExpression(treeNode.getUserObject().getCodice()));
		}
		tree.setEditingNode(null);
		getViewUpdateEvent().fire(component);
	}

	public void onUndoEdit(TelbetixUIComponent component) {
		final Tree tree = (Tree) component;
		tree.setEditingNode(null);
		getViewUpdateEvent().fire(component);
	}

	/**
	 * objRk and targRk are index paths read from request parameters. The move is refused with an
	 * error message when target.isNodeAncestor(obj) holds. A target path starting with "after"
	 * places obj right after target among its siblings, or at the end when target is last; any
	 * other path makes obj target's first child.
	 */
	public void onReorder(Tree tree) {
		if (null != tree) {
			String objRk = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("objRk");
			String targRk = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("targRk");
			TelbetixTreeNode target = TreeController.getNode(tree, targRk);
			TelbetixTreeNode obj = TreeController.getNode(tree, objRk);
			if (null != target && null != obj) {
				if (target.isNodeAncestor(obj)) {
					TelbeTixMessage m = new TelbeTixMessage(99, "ERROR", "Operazione non permessa", "");
					getTreeDAO().sendMessage(tree, m);
				} else {

					// Removal happens before target's index is read, so when obj was an earlier
					// sibling of target the index already reflects the shift, and obj still lands
					// directly after target.
					obj.getParent().remove(obj);
					if (targRk.startsWith("after")) {
						if (target.getParent().getIndex(target) < target.getParent().getChildCount() - 1) {
							target.getParent().insert(obj, target.getParent().getIndex(target) + 1);
						} else {
							target.getParent().add(obj);
						}
						obj.setParent(target.getParent());
					} else {
						if (target.getChildCount() > 0) {
							target.insert(obj, 0);
						} else {
							target.add(obj);
						}
						obj.setParent(target);
					}
					// The structure changed, so the cached adapter is dropped and rebuilt to match
					// it.
					tree.setUserData(null);
					rootOf(tree);
				}
			}
			// Fires even when a path did not resolve or the move was refused, so the view is
			// always refreshed.
			getViewUpdateEvent().fire(tree);
		}
	}

	/**
	 * Splits the id on "_" and walks from the model root, using each numeric part as a child
	 * index. Any "root" part returns the root at once, "after" parts are skipped, an out-of-range
	 * index gives null and a non-numeric part throws NumberFormatException. Example: "after_0_2"
	 * reaches the root's child 0 and then that node's child 2.
	 */
	private static TelbetixTreeNode getNode(Tree tree, String id) {

		String splits[] = id.split("_");
		TelbetixTreeNode node = tree.getRoot();
		for (String split : splits) {
			if ("root".equals(split)) {
				return tree.getRoot();
			} else if ("after".equals(split)) {
			} else {
				Integer iChild = Integer.parseInt(split);
				if (iChild >= 0 && iChild < node.getChildren().size()) {
					node = node.getChildren().get(iChild);
				} else {
					return null;
				}
			}

		}

		return node;
	}

	/**
	 * The tree comes from the "component" attribute of the current JSF component, so this must run
	 * while that component's event is being processed.
	 */
	public void onNodeExpand(NodeExpandEvent event) {
		TreeNodeAdapter adapter = (TreeNodeAdapter) event.getTreeNode();
		UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
		Tree tree = (Tree) uiComponent.getAttributes().get("component");
		onNodeExpand(adapter.getWrapped(), tree);
	}

	/**
	 * Variables are set from the node before the expand dynamisms are handled and the DAO
	 * expansion runs, so both see the node's values.
	 */
	public void onNodeExpand(TelbetixTreeNode telbetixTreeNode, Tree tree) {
		evaluateVars(tree, telbetixTreeNode);
		manageExpandDyn(tree, telbetixTreeNode);
		getTreeDAO().expand(tree, telbetixTreeNode);
	}

	/**
	 * Nodes flagged no-select are ignored. The current component provides both the tree and the
	 * client id used for partial rendering.
	 */
	public void onNodeSelect(TelbetixTreeNode telbetixTreeNode) {
		if (telbetixTreeNode.isNoSelect()) {
			return;
		}
		UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
		Tree tree = (Tree) uiComponent.getAttributes().get("component");
		String clientId = uiComponent.getClientId();
		executeDinamismOnSelection(tree, telbetixTreeNode, clientId);
	}

	/**
	 * The tree is given explicitly, but a current JSF component is still needed for the client id.
	 */
	public void onNodeSelect(TelbetixTreeNode telbetixTreeNode, Tree tree) {
		if (telbetixTreeNode.isNoSelect()) {
			return;
		}
		UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
		String clientId = uiComponent.getClientId();
		executeDinamismOnSelection(tree, telbetixTreeNode, clientId);
	}

	/**
	 * The column code is stored under "Column" before the dynamisms run. When the current
	 * selection is a branch, the tree's client id is added to the partial render ids so it is
	 * redrawn.
	 */
	public void executeDinamismOnSelection(Tree tree, TelbetixTreeNode telbetixTreeNode, String clientId) {

		final TreeNode selection = tree.getSelected();
		tree.put("Column", tree.getColumnCode());
		if (selection != null && !selection.isLeaf()) {
			FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add(clientId);
		}
		execDynamisms(tree, telbetixTreeNode);
	}

	/**
	 * Events without a tree node are ignored; otherwise the wrapped model node is handled like a
	 * direct selection.
	 */
	public void onNodeSelected(NodeSelectEvent event) {
		if (null != event.getTreeNode()) {
			TelbetixTreeNode telbetixTreeNode = ((TreeNodeAdapter) event.getTreeNode()).getWrapped();
			onNodeSelect(telbetixTreeNode);
		}
	}

	/**
	 * Package-visible setters let code in the same package replace the injected collaborators.
	 */
	void setTreeDAO(TreeDAO treeDAO) {
		this.treeDAO = treeDAO;
	}

	void setViewUpdateEvent(Event<IdentifiableComponent> viewUpdateEvent) {
		this.viewUpdateEvent = viewUpdateEvent;
	}

	/**
	 * Records the clicked column, then tests the click dynamisms until one is enabled. Before each
	 * test, the row, "Column" and the clicked cell's object are loaded as implicit variables and
	 * copied into the tree's variables. An enabled dynamism leads to a normal node selection;
	 * otherwise a popup is requested for the cell's object and row.
	 */
	public void codverClick(Tree tree, String column, TelbetixTreeNode n) {
		tree.setColumnCode(column);
		final List<Dynamism> dyns = tree.getDynamisms("click");
		Dynamism validDyn = dyns.stream().filter(d -> {
			d.implicitVariables(n.getRow());
			d.getImplicitVariables().put("Column", column);
			d.implicitVariables(n.getRow().get(column).getTelbetixObject());
			tree.getVariables().putAll(d.getImplicitVariables());
			return d.checkEnabled();
		}).findAny().orElse(null);
		if (validDyn != null) {
			onNodeSelect(n, tree);
		} else {
			popupRequested(tree, n.getRow().get(column).getTelbetixObject(), n.getRow());
		}
	}

	public boolean showNodeIcon(Tree tree, TelbetixTreeNode n) {
		if ("No".equalsIgnoreCase(tree.getIcone())) {
			return false;
		} else if (tree.isSpecificIcon()) {
			return n.getUserObject() != null && n.getUserObject().hasI();
		} else {
			return true;
		}
	}

	public String getIconStyleClass(Tree tree, TelbetixTreeNode n) {
		if (tree != null && tree.isSpecificIcon()) {
			return IconController.getIconStyleClassFromCanonicalForm(n.getUserObject().getI());
		} else {
			if (n.getUserObject().hasI()) {
				return IconController.getIconStyleClassFromCanonicalForm(n.getUserObject().getI());
			} else {
				return IconController.getIconStyleClass(n.getUserObject());
			}
		}
	}

	/**
	 * A leaf value of "NoSelect" gives "no-select", and a node whose parent is the root gives
	 * "first-level-node". Any other node gets null, meaning no extra class.
	 */
	public String getRowStyleClass(TelbetixTreeNode n) {
		if (n != null && "NoSelect".equals(n.getUserObject().getLeaf())) {
			return "no-select";
		} else if (n.getParent() != null && n.getParent().isRoot()) {
			return "first-level-node";
		} else {
			return null;
		}
	}

	/**
	 * Copies the node's type, parameter, code, exec and name into the tree variables T1, P1, K1,
	 * FU and Nm, turning null into an empty string. The code of each row cell is then stored under
	 * its column key, so a column named like one of those variables overwrites it.
	 */
	private void evaluateVars(Tree tree, TelbetixTreeNode telbetixTreeNode) {
		TelbetixObject so = telbetixTreeNode.getUserObject();
		final String t1 = so.getTelbetixClass().getTipo() == null ? "" : so.getTelbetixClass().getTipo();
		final String p1 = so.getTelbetixClass().getParametro() == null ? "" : so.getTelbetixClass().getParametro();
		final String k1 = so.getCodice() == null ? "" : so.getCodice();
		final String fu = so.getExec() == null ? "" : so.getExec();
		final String nm = so.getNome() == null ? "" : so.getNome();

		tree.put("T1", t1);
		tree.put("P1", p1);
		tree.put("K1", k1);
		tree.put("FU", fu);
		tree.put("Nm", nm);

		telbetixTreeNode.getRow().forEach((k, v) -> tree.put(k, v.getTelbetixObject().getCodice()));
	}
}
