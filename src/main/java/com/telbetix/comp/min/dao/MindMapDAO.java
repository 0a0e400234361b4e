package com.telbetix.comp.min.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.util.TreeUtil;

import it.zenviro.comp.min.MindMap;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.context.Dependent;

/**
 * Loads mind maps: the tree of the FUN's answer, then the children of a node when it is opened.
 */
@Dependent
public class MindMapDAO extends AbstractComponentDAO<MindMap> {

	private static final long serialVersionUID = 1L;

	/** Loads the children of the node by its FUN, when it has one and has not loaded them. */
	public void expand(MindMap mindMap, TelbetixTreeNode node) {
		TelbetixTreeNode answer = TreeUtil.loadChildren(getGateway(), mindMap, node);
		// Null means no children were loaded, so the map is left as it is.
		if (answer != null) {
			answered(mindMap, answer);
		}
	}
}
