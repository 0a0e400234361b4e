/*
 * Fills a dynamism's implicit variables for a tree node. It clears them, adds the node object's
 * values and the optional row cells, then adds values from the node and its ancestors under a
 * "name." prefix, plus a K1.ALL path of codes.
 */
package com.telbetix.comp.tree;

import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.Map;

public class TreeHelper {
	
	public static void prepareDynImplicitVariables(Dynamism dynamism, TelbetixObject telbetixObject, Map<String, TelbetixObject> row,
			TelbetixTreeNode telbetixTreeNode) {
		dynamism.getImplicitVariables().clear();
		dynamism.implicitVariables(telbetixObject);
		if (row != null) {
			dynamism.implicitVariables(row);
		}
		evaluateLevelVariables(dynamism, telbetixTreeNode);
	}
	
	

	private static void evaluateLevelVariables(Dynamism dynamism, TelbetixTreeNode telbetixTreeNode) {
		String k1All = "";
		boolean firstK1 = true;
		// Walks from the given node up to the root, skipping nodes with no user object or an empty
		// name. Codes are joined nearest first: codes C, B, A from node to root give "C.B.A".
		for (TelbetixTreeNode node = telbetixTreeNode; null != node; node = node.getParent()) {
			if (null != (node.getUserObject()) && !"".equals(node.getUserObject().getNome())) {
				// A node's prefixed values are added only if no "<name>.K1" key is present yet.
				if (!dynamism.getImplicitVariables().containsKey((node.getUserObject().getNome() + ".K1"))) {
					dynamism.implicitVariables(node.getUserObject().getNome() + ".", node.getUserObject());
				}
				if (!firstK1) {
					k1All += '.';
				}
				k1All = k1All + node.getUserObject().getCodice();
				firstK1 = false;
			}
		}
		if (!"".equals(k1All)) {
			dynamism.getImplicitVariables().put("K1.ALL", k1All);
		}
		// Adds the starting node's prefixed values again regardless of existing keys, so they are
		// set even if the loop's check skipped that node.
		if (null != (telbetixTreeNode.getUserObject()) && !"".equals(telbetixTreeNode.getUserObject().getNome())) {
			dynamism.implicitVariables(telbetixTreeNode.getUserObject().getNome() + ".", telbetixTreeNode.getUserObject());
		}		
	}

}
