/*
 * Wraps a TelbetixTreeNode as a PrimeFaces mind map node. Its label and data both come from the
 * tree node's user object text, and its fill colour is picked by level, so nodes at the same depth
 * share a colour.
 */
package com.telbetix.comp.min;

import com.telbetix.util.ColorUtil;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.primefaces.model.mindmap.DefaultMindmapNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mind map node that keeps its source TelbetixTreeNode and its level in the tree.
 */
public class TelbetixMindMapNode extends DefaultMindmapNode {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixMindMapNode.class);

    private static final long serialVersionUID = 1L;

    private TelbetixTreeNode telbetixTreeNode;
    private int level;

    public TelbetixMindMapNode(final TelbetixTreeNode telbetixTreeNode, final int level) {
	// The empty values are replaced by the setters below.
	super("", "", "", true);
	this.telbetixTreeNode = telbetixTreeNode;
	this.level = level;
	
	// The tree node must have a non-null user object, otherwise construction fails with a
	// NullPointerException.
	this.setLabel(telbetixTreeNode.getUserObject().getTesto());
	this.setData(telbetixTreeNode.getUserObject().getTesto());
	this.setSelectable(true);
	this.setFill(ColorUtil.getColorInPrettySequenceByPosition(level));
    }

    public TelbetixTreeNode getTelbetixTreeNode() {
	return telbetixTreeNode;
    }

    public void setTelbetixTreeNode(TelbetixTreeNode telbetixTreeNode) {
	this.telbetixTreeNode = telbetixTreeNode;
    }

    public int getLevel() {
	return level;
    }

    /**
     * Changing the level later does not recompute the fill colour chosen in the constructor.
     */
    public void setLevel(int level) {
	this.level = level;
    }

    @Override
    public String toString() {
	return "TelbetixMindMapNode [level=" + level + ", label=" + this.getLabel() + "]";
    }

}
