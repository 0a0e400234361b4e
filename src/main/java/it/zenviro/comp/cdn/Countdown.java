package it.zenviro.comp.cdn;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A countdown through the nodes of its answer, one after the other (from the first again after the
 * last): each node's code is its seconds, its text what shows meanwhile.
 */
public class Countdown extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private int position;

	public Countdown(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	public List<TelbetixTreeNode> getNodes() {
		// Before the first answer there are no nodes.
		TelbetixTreeNode root = (TelbetixTreeNode) getTelbetixDataStructure();
		return root == null ? new ArrayList<>() : root.getChildren();
	}

	/** The index of the node counting down. */
	public int getPosition() {
		return position;
	}

	/** Moves to the next node. */
	public void updatePosition() {
		// Wraps to 0 after the last: with three nodes it goes 0, 1, 2, 0. With no nodes it stays
		// 0. The modulo also brings an index past a shrunken list back into range.
		position = getNodes().isEmpty() ? 0 : (position + 1) % getNodes().size();
	}
}
