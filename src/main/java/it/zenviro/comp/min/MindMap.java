package it.zenviro.comp.min;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

/**
 * A mind map of the nodes of its FUN's answer (MIN).
 */
public class MindMap extends BasicTelbetixUIComponent implements TelbetixTreeNodeDataComponent {

	private static final long serialVersionUID = 1L;

	public MindMap(String key) {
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
		// The base class stores the data before this cast, so data that is not a tree node is
		// already stored when the cast throws ClassCastException.
		this.root = (TelbetixTreeNode) data;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	@Override
	public boolean isDynExpand() {
		// Reads the DynExpand flag of the setup.
		return flag("DynExpand");
	}

	@Override
	public boolean hasExpandDyn() {
		return !getDynamisms("Expand").isEmpty();
	}

	/** The text of the centre when the answer has several first nodes. */
	public String getFakeRootTxt() {
		return attr("FakeRootTxt");
	}
}
