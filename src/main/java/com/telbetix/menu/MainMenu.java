package com.telbetix.menu;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;

/**
 * The main menu of the page: the FUN that loads it, its tree and whether it is open.
 */
public class MainMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False until set: a new menu starts closed.
	 */
	private boolean open;

	private String fun;

	/**
	 * Null until set.
	 */
	private Tree treeCache;

	private TelbetixTreeNode root;

	/**
	 * Untyped, so it holds whatever form the page shows the tree in; null until set.
	 */
	private Object cache;

	/**
	 * Null until set.
	 */
	private TelbetixObject menuFirstObject;

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}

	public Tree getTreeCache() {
		return treeCache;
	}

	public void setTreeCache(Tree treeCache) {
		this.treeCache = treeCache;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	/** The menu's tree as the page shows it. */
	public Object getCache() {
		return cache;
	}

	public void setCache(Object cache) {
		this.cache = cache;
	}

	public TelbetixObject getMenuFirstObject() {
		return menuFirstObject;
	}

	public void setMenuFirstObject(TelbetixObject menuFirstObject) {
		this.menuFirstObject = menuFirstObject;
	}
}
