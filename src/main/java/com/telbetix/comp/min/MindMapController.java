/*
 * Backs a PrimeFaces mind map whose node tree is stored in the MindMap's cache. getRoot builds
 * that tree one level deep the first time it is asked for. Selecting a node first runs the expand
 * dynamisms. For a non-leaf node it then has the DAO load children and rebuilds one level under
 * the node, and finally it runs the "Click" and "*ALL" dynamisms. A double select runs "DblClick"
 * plus "*ALL" only. Both handlers read the MindMap from the "comp" attribute of the event's
 * component.
 */
package com.telbetix.comp.min;

import com.telbetix.comp.TelbetixTreeNodeController;
import com.telbetix.comp.min.dao.MindMapDAO;

import it.zenviro.comp.min.MindMap;
import it.zenviro.dyn.Dynamism;

import java.util.List;

import javax.enterprise.inject.Model;
import javax.inject.Inject;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class MindMapController extends TelbetixTreeNodeController {
	private static final Logger LOGGER = LoggerFactory.getLogger(MindMapController.class);
	/**
	 * Attribute key under which the view puts the MindMap component on the UI component.
	 */
	private static final String COMP = "comp";
	
	@Inject
	private MindMapDAO mindMapDAO;
	
	private final TelbetixMindMapNodeBuilder telbetixMindMapNodeBuilder = new TelbetixMindMapNodeBuilder();
	
	// Returns the cached root, building it on first access
	public TelbetixMindMapNode getRoot(final MindMap mindMap) {
		LOGGER.trace("Get root telbetixMindMapNode");
		TelbetixMindMapNode telbetixMindMapNode = (TelbetixMindMapNode) mindMap.getCache();
		// A null cache also results when buildRoot returned null, so an empty mind map is rebuilt
		// on every call.
		if(telbetixMindMapNode != null) {
			LOGGER.trace("Return cached telbetixMindMapNode");
			return telbetixMindMapNode;
		}
		
		// Build root and its children
		telbetixMindMapNode = telbetixMindMapNodeBuilder.buildRoot(mindMap, 1);
		// Depth 1 builds the root and its direct children only; grandchildren are built later,
		// when a node is selected.
		mindMap.setCache(telbetixMindMapNode);
		return telbetixMindMapNode;
	}
	
	public void onNodeDblselect(final SelectEvent event) {
		TelbetixMindMapNode telbetixMindMapNode = (TelbetixMindMapNode) event.getObject();
		MindMap mindMap = (MindMap) event.getComponent().getAttributes().get(COMP);
		
		findAndExecDynamismWithWhen(telbetixMindMapNode, mindMap, "DblClick");
	} 
	
	public void onNodeSelect(final SelectEvent event) {
		TelbetixMindMapNode telbetixMindMapNode = (TelbetixMindMapNode) event.getObject();
		MindMap mindMap = (MindMap) event.getComponent().getAttributes().get(COMP);
		
		// Manage expand dynamism
		manageExpandDyn(mindMap, telbetixMindMapNode.getTelbetixTreeNode());
		
		// Manage expands
		if (!telbetixMindMapNode.getTelbetixTreeNode().isLeaf()) {
			// The DAO load must come first so the builder finds the newly loaded children; expand
			// then clears this node's mind map children and rebuilds them without grandchildren.
			mindMapDAO.expand(mindMap, telbetixMindMapNode.getTelbetixTreeNode());
			telbetixMindMapNodeBuilder.expand(telbetixMindMapNode, 1);
		}
		
		// Manage click event
		findAndExecDynamismWithWhen(telbetixMindMapNode, mindMap, "Click");
	}
	
	private void findAndExecDynamismWithWhen(TelbetixMindMapNode telbetixMindMapNode, MindMap mindMap, String when) {
		List<Dynamism> dyns = mindMap.getDynamisms(when);
		// The "*ALL" dynamisms are appended after those registered for the specific event.
		dyns.addAll(mindMap.getDynamisms("*ALL"));
		// The last flag is true only for "Click", so the double-select path passes false.
		execDyns(mindMap, telbetixMindMapNode.getTelbetixTreeNode(), dyns, "Click".equals(when));
	}
}
