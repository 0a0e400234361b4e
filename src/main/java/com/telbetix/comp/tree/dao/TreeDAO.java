package com.telbetix.comp.tree.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.util.TreeUtil;

import it.zenviro.comp.tree.Tree;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.Collections;

/**
 * Loads trees: the tree of the FUN's answer, then the children of a node when it is opened.
 * {@link TreeDAOTelbetix} is the bean.
 */
public abstract class TreeDAO extends AbstractComponentDAO<Tree> {

	private static final long serialVersionUID = 1L;

	/** Loads the children of the node by its FUN, when it has one and has not loaded them. */
	public void expand(Tree tree, TelbetixTreeNode node) {
		TelbetixTreeNode answer = TreeUtil.loadChildren(getGateway(), tree, node);
		// A null answer means nothing was loaded, so the tree is left as it is.
		if (answer != null) {
			answered(tree, answer);
		}
	}

	/** Shows a message of the tree. */
	public void sendMessage(Tree tree, TelbeTixMessage message) {
		// A single message goes through the same display as a list of them.
		showMessages(tree, Collections.singletonList(message));
	}
}
