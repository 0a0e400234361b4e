package com.telbetix.comp.min;

import it.zenviro.comp.min.MindMap;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a MindMap's TelbetixTreeNode tree into TelbetixMindMapNodes, building only as many levels as
 * asked for.
 */
public class TelbetixMindMapNodeBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixMindMapNodeBuilder.class);

    /**
     * Returns null when there is no root, or the root has no data and no children.
     */
    public TelbetixMindMapNode buildRoot(MindMap mindMap, int depth) {
	TelbetixMindMapNode telbetixMindMapNode = null;
	TelbetixTreeNode telbetixTreeNode = mindMap.getRoot();

	if (telbetixTreeNode == null) {
	    return null;

	} else {
	    if (telbetixTreeNode.getUserObject() == null) {
		if (telbetixTreeNode.getChildCount() == 0) {
		    return null;

		} else if (telbetixTreeNode.getChildCount() == 1) {
		    // If root of mindmap is empty I work on his unique child
		    telbetixMindMapNode = build(telbetixTreeNode.getChildren().get(0), 0, depth);

		} else {
		    // Root is empty but has more than one child
		    // In this case I create a fake root
		    enrichFakeTelbetixTreeNode(telbetixTreeNode, mindMap.getFakeRootTxt(), "*FAKEROOT");
		    // The empty root is given a user object in place, so the MindMap's own tree now
		    // carries the fake root.
		    telbetixMindMapNode = build(telbetixTreeNode, 0, depth);
		}

	    } else {
		// In the other cases the root has some data
		telbetixMindMapNode = build(telbetixTreeNode, 0, depth);
	    }
	}

	return telbetixMindMapNode;
    }

    /**
     * Builds one node and then up to depth levels below it; depth 0 gives a node with no children.
     */
    private TelbetixMindMapNode build(TelbetixTreeNode telbetixTreeNode, int level, int depth) {
	TelbetixMindMapNode telbetixMindMapNode = new TelbetixMindMapNode(telbetixTreeNode, level);
	LOGGER.trace("Node " + telbetixMindMapNode);
	// Expand the node while depth is greater than 0
	this.expand(telbetixMindMapNode, depth);

	return telbetixMindMapNode;
    }

    public void expand(TelbetixMindMapNode telbetixMindMapNode, int depth) {
	if (depth > 0) {
	    // Children are cleared before rebuilding, so expanding an already expanded node does not
	    // duplicate them.
	    telbetixMindMapNode.getChildren().clear();
	    if (telbetixMindMapNode.getTelbetixTreeNode().getChildCount() > 0) {
		telbetixMindMapNode.getTelbetixTreeNode().getChildren().forEach(telbetixTreeNodeChild -> {
		    // Each level down takes one from depth: depth 2 from level 0 builds levels 1 and 2.
		    TelbetixMindMapNode mindMapNodeChild = build(telbetixTreeNodeChild, telbetixMindMapNode.getLevel() + 1,
			    depth - 1);
		    telbetixMindMapNode.addNode(mindMapNodeChild);

		});
	    }
	}
    }

    private void enrichFakeTelbetixTreeNode(TelbetixTreeNode telbetixTreeNode, String fakeRootTxt, String fakeRootCode) {
	TelbetixObject rootTelbetixObject = new TelbetixObject("", "", fakeRootCode);
	rootTelbetixObject.setTesto(fakeRootTxt);
	telbetixTreeNode.setUserObject(rootTelbetixObject);
    }

}
