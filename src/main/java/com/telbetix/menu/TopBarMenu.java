package com.telbetix.menu;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;

/**
 * The menu of the page's top bar: its tree once loaded.
 */
public class TopBarMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, which stands for a menu whose tree is not loaded yet.
	 */
	private TelbetixTreeNode cache;

	public TelbetixTreeNode getCache() {
		return cache;
	}

	public void setCache(TelbetixTreeNode cache) {
		this.cache = cache;
	}
}
