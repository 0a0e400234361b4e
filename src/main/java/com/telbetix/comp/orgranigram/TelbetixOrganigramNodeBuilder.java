/*
 * Builds a PrimeFaces OrganigramNode tree by recursively copying the whole Organigram tree below
 * its root. When the root has one child, that child becomes the model root. With several children,
 * a non-selectable synthetic node labelled "ROOT" is used instead. Each node's expandable,
 * collapsible and selectable flags come from the component's settings and the node's own state.
 */
package com.telbetix.comp.orgranigram;

import it.zenviro.comp.organigram.Organigram;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.primefaces.model.OrganigramNode;

/**
 * Builds the PrimeFaces organigram model from the component's TelbetixTreeNode tree.
 */
public class TelbetixOrganigramNodeBuilder {
	private static void addObjects(OrganigramNode parent, TelbetixTreeNode node, Organigram comp) {
		TelbetixOrganigramNode orgNode = new TelbetixOrganigramNode(node);

		orgNode.setParent(parent);
		// Expandable only under dynamic expansion, for a node that is not a leaf yet has no loaded
		// children. For example, isLeaf false with 0 children shows the control that leads to a
		// DAO load.
		orgNode.setExpandable(comp.isDynExpand() && !node.isLeaf() && node.getChildCount() == 0);
		orgNode.setCollapsible(comp.isCollapsible() || comp.isDynExpand());
		orgNode.setSelectable(comp.hasDynamisms() || node.hasAction());

		node.getChildren().forEach(child -> addObjects(orgNode, child, comp));
	}

	private static void adjustFakeRoot(OrganigramNode root) {
		TelbetixObject fakeUserObject = new TelbetixObject();
		fakeUserObject.setTesto("ROOT");
		TelbetixTreeNode fakeRoot = new TelbetixTreeNode(fakeUserObject);
		root.setData(fakeRoot);
	}

	public OrganigramNode makeOrganigram(Organigram org) {
		TelbetixTreeNode root = org.getRoot();

		// Returns null when there is nothing to show, and the caller caches that null.
		if (root == null || root.getChildren().isEmpty()) {
			return null;
		}
		
		OrganigramNode orgRoot = new TelbetixOrganigramNode();
		orgRoot.setCollapsible(org.isCollapsible() || org.isDynExpand());
		
		if (root.getChildCount() == 1) {
			TelbetixTreeNode lonelyChild = root.getChildren().get(0);
			// The Organigram's own root never appears; its single child stands in as the model
			// root.
			orgRoot.setData(lonelyChild);
			orgRoot.setSelectable(org.hasDynamisms() || lonelyChild.hasAction());
			lonelyChild.getChildren().forEach(child -> addObjects(orgRoot, child, org));
		} else {
			adjustFakeRoot(orgRoot);
			// The synthetic root carries no real object, so it cannot be selected.
			orgRoot.setSelectable(false);
			root.getChildren().forEach(child -> addObjects(orgRoot, child, org));
		}

		return orgRoot;
	}
}
