package com.telbetix.comp.organigram.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.util.TreeUtil;

import it.zenviro.comp.organigram.Organigram;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.context.Dependent;

/**
 * Loads organization charts: the tree of the FUN's answer, then the children of a node when it is opened.
 */
@Dependent
public class OrganigramDAO extends AbstractComponentDAO<Organigram> {

	private static final long serialVersionUID = 1L;

	/** Loads the children of the node by its FUN, when it has one and has not loaded them. */
	public void expand(Organigram org, TelbetixTreeNode node) {
		TelbetixTreeNode answer = TreeUtil.loadChildren(getGateway(), org, node);
		// Null means no children were loaded, so the chart is left as it is.
		if (answer != null) {
			answered(org, answer);
		}
	}
}
