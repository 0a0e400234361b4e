/*
 * Backs a PrimeFaces organigram. getValue returns the model cached on the Organigram and builds it
 * with TelbetixOrganigramNodeBuilder when the cache is empty. Selecting a non-leaf node clears the
 * cache and has the DAO load its children, so the next getValue rebuilds the whole model. The
 * "click" and "*ALL" dynamisms run afterwards. The icon and image helpers resolve per-node view
 * values.
 */
package com.telbetix.comp.orgranigram;

import com.telbetix.comp.TelbetixTreeNodeController;
import com.telbetix.comp.organigram.dao.OrganigramDAO;
import com.telbetix.webui.icons.IconController;

import it.zenviro.comp.organigram.Organigram;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;

import javax.enterprise.inject.Model;
import javax.inject.Inject;

import org.primefaces.event.organigram.OrganigramNodeSelectEvent;
import org.primefaces.model.OrganigramNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class OrganigramController extends TelbetixTreeNodeController {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrganigramController.class);
    private final TelbetixOrganigramNodeBuilder nodeBuilder = new TelbetixOrganigramNodeBuilder();
    
    @Inject
    private OrganigramDAO organigramDAO;
    
    @Inject
    private IconController iconController;
    
    public String getNodeIcon(Organigram org, TelbetixObject so) {
    	if (org.isShowIcon()) {
    		if (so.getI() != null && !so.getI().isEmpty()) {
    			return getIconController().getIconStyleClassFromCanonicalForm(so.getI());
    		} else {
    			return getIconController().getIconStyleClass(so);
    		}	
    	} else {
    		return null;
    	}    	
    }
    
    public String getImageName(Organigram org, TelbetixObject so) {
    	if (org != null && so != null) {
    		return org.evaluateExpression(so.getImageName());
    	} else {
    		return null;
    	}    	
    }

    public OrganigramNode getValue(final Organigram org) {
        // A null result from the builder is cached as null too, so an organigram with no children
        // is rebuilt on every call.
        if (org.getCache() != null) {
            return (OrganigramNode) org.getCache();
        }

        OrganigramNode root = nodeBuilder.makeOrganigram(org);
        org.setCache(root);

        return root;
    }

    public void onNodeSelect(final OrganigramNodeSelectEvent event) {
        Organigram org = (Organigram) event.getComponent().getAttributes().get("comp");
        TelbetixTreeNode node = (TelbetixTreeNode) event.getOrganigramNode().getData();
        
        // Events missing the component, the node data or its user object are ignored entirely.
        if (org != null && node != null && node.getUserObject() != null) {

			// Manage expand dynamism
			manageExpandDyn(org, node);

			// Manage expands
			if (!node.isLeaf()) {
				org.setCache(null); // Invalidates cache so getValue rebuilds the model
				organigramDAO.expand(org, node);
			}

			// Manage click event
			List<Dynamism> dyns = org.getDynamisms("click");
			// The "*ALL" dynamisms are appended after the "click" ones.
			dyns.addAll(org.getDynamisms("*ALL"));

			execDyns(org, node, dyns, true);

		}
    }
    
    /**
     * Package-private accessor for the injected IconController.
     */
    IconController getIconController( ) {
    	return this.iconController; 
    }

}
