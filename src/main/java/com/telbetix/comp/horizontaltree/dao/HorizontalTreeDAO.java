package com.telbetix.comp.horizontaltree.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.util.TreeUtil;

import it.zenviro.comp.horizontaltree.HorizontalTree;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.context.Dependent;

/**
 * Loads horizontal trees: the tree of the FUN's answer, then the children of a node when it is opened.
 */
@Dependent
public class HorizontalTreeDAO extends AbstractComponentDAO<HorizontalTree> {

	private static final long serialVersionUID = 1L;

	/** Loads the children of the node by its FUN, when it has one and has not loaded them. */
	public void expand(HorizontalTree htree, TelbetixTreeNode node) {
		TelbetixTreeNode answer = TreeUtil.loadChildren(getGateway(), htree, node);
		// Null means no children were loaded, so the tree is left as it is.
		if (answer != null) {
			answered(htree, answer);
		}
	}
}
