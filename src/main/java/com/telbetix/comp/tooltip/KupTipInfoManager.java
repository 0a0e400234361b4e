/*
 * Holds tooltip state for a JSF view in a map keyed by name, so that a tree built in one request
 * can be read in later requests from the same view.
 */
package com.telbetix.comp.tooltip;

import com.telbetix.annotation.Current;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.tree.Tree;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Instance;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ViewScoped
public class KupTipInfoManager implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(KupTipInfoManager.class);

	@Inject
	@Current
	protected Instance<Webup> webup;

	private final Map<String, Object> tipInfoMap = new HashMap<String, Object>();
	public static final String TREE_KEY = "treeInTip";

	/**
	 * Returns null until setTree has stored a tree for this view.
	 */
	public Tree getTree() {
		return (Tree) tipInfoMap.get(TREE_KEY);
	}

	public void setTree(Tree tree) {
		tipInfoMap.put(TREE_KEY, tree);
	}
}
