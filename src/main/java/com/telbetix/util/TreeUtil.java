package com.telbetix.util;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.tree.KupTreeController;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;

/**
 * Helpers of the tree-shaped components: a node by its path, and the children of a node loaded
 * by its FUN.
 */
public final class TreeUtil {

	private TreeUtil() {
	}

	/** The node at that path: comma-separated child indexes, the first among the root's children. */
	public static TelbetixTreeNode getNodeByPath(Tree tree, String treeNodePath) {
		KupTreeController paths = new KupTreeController();
		// treeNodePath must not be null. An empty string still splits into one empty element.
		return paths.getNodeByPath(tree, paths.getPath(treeNodePath.split(",")));
	}

	/**
	 * Loads the children of a node that has a FUN for them and has not loaded them yet: the FUN,
	 * with the component's variables put in, answers a tree whose first nodes become the node's
	 * children. The answer, for its messages and assignments; null when nothing was loaded.
	 */
	public static TelbetixTreeNode loadChildren(TelbetixServiceGateway gateway, TelbetixUIComponent comp, TelbetixTreeNode node) {
		// Returns null, with no call, once the children are loaded.
		if (node.getFun() == null || node.isChildrenRetrieved()) {
			return null;
		}
		TelbetixTreeNode answer = gateway.get(TelbetixTreeNode.class, comp.evaluateExpression(node.getFun().toString()));
		// Iterates a copy, since adding a child to the node may take it out of the answer's list.
		for (TelbetixTreeNode child : new ArrayList<>(answer.getChildren())) {
			node.add(child);
		}
		// Set only after all children are added, so a failing call is tried again next time. An
		// answer without children also marks the node as loaded.
		node.setChildrenRetrieved(true);
		return answer;
	}
}
