package it.zenviro.comp.img;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

/**
 * An image: the one of the object of the first node of its answer.
 */
public class Image extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Image(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	/** The object shown; null when the answer has no node. */
	public TelbetixObject getTelbetixObject() {
		TelbetixTreeNode root = (TelbetixTreeNode) getTelbetixDataStructure();
		// Only the first child is shown and further nodes are ignored; the root itself is never
		// shown.
		return root == null || root.getChildren().isEmpty() ? null : root.getChildren().get(0).getUserObject();
	}
}
