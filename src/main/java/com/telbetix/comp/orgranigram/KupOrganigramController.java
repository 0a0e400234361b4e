/*
 * Handles click and double-click requests from a Ketchup organigram widget. Request parameters
 * name the component by key and the clicked node by a comma-separated index path. The node is
 * reached by walking children from the Organigram's root. If expandButton is present, the node's
 * expansion is toggled. Otherwise the matching dynamisms run, and a double click with none falls
 * back to the node's own exec. getItemsSizeStyle turns numeric item sizes into CSS custom
 * properties.
 */
package com.telbetix.comp.orgranigram;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.ketchup.utils.KetchupUtils;

import it.zenviro.comp.organigram.Organigram;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@RequestScoped
public class KupOrganigramController extends ComponentController implements Serializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(KupOrganigramController.class);
    private static final long serialVersionUID = 1L;

    @Inject
    private Instance<DynamismManager> dynamismManager;
    
    public void onDblClick() {
    	// The dynamism names are lowercase and must match the names registered on the Organigram.
    	_onClick("dblclick");
    }
    
    public void onClick() {
    	_onClick("click"); 
    }

	/**
	 * Example: height "40" and width "4.5" give "--kup-familytree-item-height:40px;" only, because
	 * isNumeric accepts digits alone. With only a width set, the style has no trailing semicolon.
	 */
	public String getItemsSizeStyle(Organigram ogn) {
		String style = "";
		if (StringUtils.isNotEmpty(ogn.getItemHeight()) && StringUtils.isNumeric(ogn.getItemHeight())) {
			style += "--kup-familytree-item-height:" + ogn.getItemHeight() + "px;";
		}
		if (StringUtils.isNotEmpty(ogn.getItemWidth()) && StringUtils.isNumeric(ogn.getItemWidth())) {
			style += "--kup-familytree-item-width:" + ogn.getItemWidth() + "px";
		}
		return style;
	}
    
    private void _onClick(String dynamismName) {
		LOGGER.debug("OGN - Managing " + dynamismName + " dynamism");

		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		String key = parameters.get("key");
		String treeNodePath = parameters.get("treeNodePath");
		String expandButton = parameters.get("expandButton");
		String ctrlKey = parameters.get("ctrlKey");

		LOGGER.debug("OGN - Dynamism parameters: " + parameters);
		
		// Without a path there is no node to act on, so the request is dropped before the
		// component lookup.
		if (StringUtils.isBlank(treeNodePath)) {
			return;
		}

		Organigram ogn = (Organigram) getComponentManager().getIdentifiableComponentByKey(key);

		if (ogn == null) {
			LOGGER.warn("Organigram component key=[" + key
					+ "] not found in component manager - could not execute dynamism 'onClick'");
			return;
		}
		
		KetchupUtils.addKupEventLog(ogn, parameters);
		
		// Example: "0,2" becomes [0, 2], which is the root's first child and then that node's
		// third child. A non-numeric entry throws NumberFormatException and an out-of-range index
		// throws IndexOutOfBoundsException.
		List<Integer> path = getPath(treeNodePath.split(","));
		TelbetixTreeNode node = getNodeByPath(ogn, path);

		// Any non-blank expandButton value means a toggle, and no dynamism runs in that case.
		if (StringUtils.isNotBlank(expandButton)) {
			onExpandNode(node, ctrlKey);
		} else {
			List<Dynamism> dyns = ogn.getDynamisms(dynamismName);
			if (dyns != null && !dyns.isEmpty()) {
				// Dynamism cluster
				dyns.forEach(dynamism -> executeDynamism(dynamism, node));
			} else if (dynamismName.equals("dblclick") && node.hasAction()) {
				// Dynamism exec
				Dynamism d = new Dynamism(ogn).exec(node.getUserObject().getExec());
				executeDynamism(d, node);
			}
		}		
	}
    
    private void onExpandNode(TelbetixTreeNode node, String ctrlKey) {
		// The node is toggled before the descendants are updated, so with ctrlKey "true" (any
		// case) every descendant takes the node's new state.
		node.setExpanded(!node.isExpanded());
		if (StringUtils.isNotBlank(ctrlKey) && Boolean.valueOf(ctrlKey)) {
			node.getChildren().forEach(n -> expandCollapseAll(n, node.isExpanded()));
		}	
	}
    
    private void expandCollapseAll(TelbetixTreeNode node, boolean expanded) {
		node.setExpanded(expanded);
		node.getChildren().forEach(n -> expandCollapseAll(n, expanded));		
	}
    
    private void executeDynamism(Dynamism d, TelbetixTreeNode node) {
		// Clearing first keeps variables from an earlier execution of the same Dynamism object
		// from carrying over to this node.
		d.getImplicitVariables().clear();
		d.implicitVariables(node.getUserObject());
		if (node.getRow() != null) {
			d.implicitVariables(node.getRow().toTelbetixObjectMap());
		}

		getDynamismManager().execute(d);	
	}
    
    public List<Integer> getPath(String [] split) {
		List<Integer> path = new ArrayList<>();
		for (int i = 0; i < split.length; i++) {
			String num = split[i];
			path.add(Integer.parseInt(num));
		}
		
		return path;
	}
	
	public TelbetixTreeNode getNodeByPath(Organigram ogn, List<Integer> path) {
		TelbetixTreeNode node = null;
		// An empty path returns null; the first index is looked up among the root's children
		// because node starts as null.
		for (Integer i : path) {
			node = getNode(ogn, node, i);
		}
		
		return node;
	}
	
	private TelbetixTreeNode getNode(Organigram ogn, TelbetixTreeNode node, int index) {
		if (node == null) {
			return ogn.getRoot().getChildren().get(index);
		} else {
			return node.getChildren().get(index);	
		}		
	}
    
	@Override
	protected DynamismManager getDynamismManager() {
	    return dynamismManager.get();
	}
}
