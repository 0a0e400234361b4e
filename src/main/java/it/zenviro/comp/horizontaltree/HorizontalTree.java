package it.zenviro.comp.horizontaltree;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

/**
 * A tree of the nodes of its FUN's answer drawn from left to right (HTR); the answer's root is
 * open, so its first nodes show.
 */
public class HorizontalTree extends BasicTelbetixUIComponent implements TelbetixTreeNodeDataComponent {

	private static final long serialVersionUID = 1L;

	public HorizontalTree(String key) {
		super(key);
	}

	private TelbetixTreeNode root;

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The answer must be a non-null TelbetixTreeNode; the root is opened at once, so its first
		// nodes show without a user click.
		this.root = (TelbetixTreeNode) data;
		this.root.setExpanded(true);
		setUserData(null);
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	@Override
	public boolean isDynExpand() {
		return flag("DynExpand");
	}

	@Override
	public boolean hasExpandDyn() {
		// True when at least one Expand dynamism is set.
		return !getDynamisms("Expand").isEmpty();
	}
}
