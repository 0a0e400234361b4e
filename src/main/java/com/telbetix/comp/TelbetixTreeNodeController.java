/*
 * Runs a tree component's dynamisms against one node. Before execution through the inherited
 * DynamismManager, each dynamism gets implicit variables built from the node's user object, its
 * row's objects and the node itself. Expand dynamisms without an exec are executed directly, while
 * those with an exec are evaluated to set the node's fun instead. Click handling moves
 * default-event dynamisms to the end and falls back to the leaf's own action when no dynamism is
 * left.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.tree.TreeHelper;

import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TelbetixTreeNodeController extends ComponentController {

	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixTreeNodeController.class);

	/**
	 * For a dynamism with an exec, implicit variables are copied into the component's variables
	 * before the assignments so they can read them, and again after, so implicit values win over
	 * any assignment that set the same name. A disabled dynamism only has its implicit variables
	 * cleared and leaves the node's fun unchanged.
	 */
	public void manageExpandDyn(TelbetixTreeNodeDataComponent telbetixTreeNodeCmp, TelbetixTreeNode telbetixTreeNode) {
		List<Dynamism> expandDyn = telbetixTreeNodeCmp.getDynamisms("Expand");
		if (expandDyn != null && !expandDyn.isEmpty()) {
			for (Dynamism dynamism : expandDyn) {
				if (dynamism.getExec() == null) {
					executeDinamism(dynamism, telbetixTreeNode.getUserObject(), telbetixTreeNode.getRow().toTelbetixObjectMap(), telbetixTreeNode);
				} else {
					TreeHelper.prepareDynImplicitVariables(dynamism, telbetixTreeNode.getUserObject(),
							telbetixTreeNode.getRow().toTelbetixObjectMap(), telbetixTreeNode);
					telbetixTreeNodeCmp.getVariables().putAll(dynamism.getImplicitVariables());
					executeAndLogAssignments(telbetixTreeNodeCmp, dynamism.getVariables());
					telbetixTreeNodeCmp.getVariables().putAll(dynamism.getImplicitVariables());
					if (!dynamism.checkEnabled()) {
						LOGGER.trace("Not enabled because of {}: {}", dynamism.getEnabled(), telbetixTreeNodeCmp.evaluateExpression(dynamism.getEnabled()));
						LOGGER.debug("Clearing implicit variables for: {}", dynamism);
						dynamism.getImplicitVariables().clear();
					} else {
						final String expandFun = telbetixTreeNodeCmp.evaluateExpression(dynamism.getExec());
						telbetixTreeNode.setFunFromString(expandFun);
					}
				}
			}
		}
	}

	/**
	 * Prepares the dynamism's implicit variables from the row and the object, then executes it.
	 */
	public void executeDinamism(final Dynamism dynamism, final TelbetixObject telbetixObject, final Map<String, TelbetixObject> row, final TelbetixTreeNode telbetixTreeNode) {
		TreeHelper.prepareDynImplicitVariables(dynamism, telbetixObject, row, telbetixTreeNode);
		getDynamismManager().execute(dynamism);
	}

	/**
	 * Changes the caller's list. On a click where the component has no dynamic expand, or has an
	 * Expand dynamism, all "defaultevent" dynamisms are removed and appended, so [DefaultEvent, A]
	 * runs as [A, DefaultEvent]; they are appended even if the list did not hold them.
	 */
	public void execDyns(TelbetixTreeNodeDataComponent telbetixTreeNodeCmp, TelbetixTreeNode telbetixTreeNode, List<Dynamism> dyns, boolean isOnClick) {

		// Ho cliccato non ho l'espandi
		// Se il dinamismo DefaultEvent c'è, vado a riordinare cosicchè venga eseguito per ultimo
		if (isOnClick && (!telbetixTreeNodeCmp.isDynExpand() || telbetixTreeNodeCmp.hasExpandDyn())) {
			dyns.removeAll(telbetixTreeNodeCmp.getDynamisms("defaultevent"));
			dyns.addAll(telbetixTreeNodeCmp.getDynamisms("defaultevent"));
		}

		for (final Dynamism dynamism : dyns) {
			executeDinamism(dynamism, telbetixTreeNode.getUserObject(), telbetixTreeNode.getRow().toTelbetixObjectMap(), telbetixTreeNode);
		}

		// Ho cliccato la foglia non ho l'espandi, non ho nessun dinamismo ma ho un'azione
		if (isOnClick && dyns.isEmpty() && telbetixTreeNode.isLeaf() && telbetixTreeNode.hasAction()) {
			getDynamismManager().execute(new Dynamism(telbetixTreeNodeCmp).implicitVariables(telbetixTreeNode.getUserObject())
					.exec(telbetixTreeNode.getUserObject().getExec()));
		}
	}

}
