package com.telbetix.comp.tree;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * Finds the node of a tree that a web component names by its path of child indexes.
 */
@Named
@RequestScoped
public class KupTreeController implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The indexes of a path split at its commas; a part that is not a number throws. */
	public List<Integer> getPath(String[] parts) {
		List<Integer> path = new ArrayList<>();
		for (String part : parts) {
			// Blanks around each part are trimmed; for example, the parts "0" and " 2" give [0,
			// 2].
			path.add(Integer.parseInt(part.trim()));
		}
		return path;
	}

	/** The node at that path, the first index among the root's children; an index out of range throws. */
	public TelbetixTreeNode getNodeByPath(Tree tree, List<Integer> path) {
		TelbetixTreeNode node = tree.getRoot();
		for (Integer i : path) {
			// For example, [0, 2] is the third child of the root's first child; an empty path
			// gives the root itself.
			node = node.getChildren().get(i);
		}
		return node;
	}
}
