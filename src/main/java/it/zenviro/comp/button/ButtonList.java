/*
 * A component, named by its key, whose FUN's answer is read as a tree of nodes.
 */
package it.zenviro.comp.button;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

public class ButtonList extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public ButtonList(String key) {
		super(key);
	}

	/**
	 * Makes the answer be built as a TelbetixTreeNode root.
	 */
	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}
}
