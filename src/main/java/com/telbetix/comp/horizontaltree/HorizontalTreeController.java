/*
 * Handles PrimeFaces select and expand events for a HorizontalTree. Each handler unwraps the
 * TelbetixTreeNode from the TreeNodeAdapter that rootOf supplies and finds the tree through the
 * current component's component attribute. It does nothing when the tree, the node or the node's
 * user object is null. A selection runs the tree's dynamisms. An expansion runs the expand
 * dynamisms and then calls the DAO's expand.
 */
package com.telbetix.comp.horizontaltree;

import com.telbetix.comp.TelbetixTreeNodeController;
import com.telbetix.comp.horizontaltree.dao.HorizontalTreeDAO;

import it.zenviro.comp.horizontaltree.HorizontalTree;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.component.TreeNodeAdapter;

import java.util.List;

import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;

@Model
public class HorizontalTreeController extends TelbetixTreeNodeController
{
    @Inject
    private HorizontalTreeDAO htrDAO;

    // Lazily wraps the tree root in an adapter cached in the tree's user data
    public static TreeNode rootOf(HorizontalTree tree)
    {
        // If the user data holds something other than a TreeNode, this cast throws
        // ClassCastException. On later calls the cached adapter is returned as is.
        TreeNode adapter = (TreeNode) tree.getUserData();

        if (tree.getUserData() == null)
        {
            adapter = new TreeNodeAdapter(tree.getRoot());
            tree.setUserData(adapter);
        }
        return adapter;
    }

    public void onNodeSelect(NodeSelectEvent event)
    {
        TelbetixTreeNode node = ((TreeNodeAdapter) event.getTreeNode()).getWrapped();
        UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
        HorizontalTree htree = (HorizontalTree) uiComponent.getAttributes().get("component");

        if ((htree != null) && (node != null) && (node.getUserObject() != null))
        {
            // Dynamisms registered for click and those registered under *ALL run together in one
            // execDyns call.
            List<Dynamism> dyns = htree.getDynamisms("click");
            dyns.addAll(htree.getDynamisms("*ALL"));
            execDyns(htree, node, dyns, true);
        }
    }

    public void onNodeExpand(NodeExpandEvent event)
    {
        TelbetixTreeNode node = ((TreeNodeAdapter) event.getTreeNode()).getWrapped();
        UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
        HorizontalTree htree = (HorizontalTree) uiComponent.getAttributes().get("component");

        if ((htree != null) && (node != null) && (node.getUserObject() != null))
        {
            manageExpandDyn(htree, node);
            
            // Leaf nodes still get their expand dynamisms but skip the DAO call.
            if (!node.isLeaf())
                getHtrDAO().expand(htree, node);
        }
    }

    public HorizontalTreeDAO getHtrDAO()
    {
        return htrDAO;
    }
}
