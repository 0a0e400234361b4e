package com.telbetix.comp.orgranigram;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.primefaces.model.DefaultOrganigramNode;

/**
 * A box of the organization chart: its data is the node of the answer; expandable when its
 * children are still to load.
 */
public class TelbetixOrganigramNode extends DefaultOrganigramNode {

	private static final long serialVersionUID = 1L;

	/**
	 * False by default; a node is expandable only after setExpandable(true) marks its children as
	 * still to load.
	 */
	private boolean expandable;

	public TelbetixOrganigramNode() {
		super();
	}

	public TelbetixOrganigramNode(TelbetixTreeNode node) {
		super(node);
	}

	public boolean isExpandable() {
		return expandable;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
}
