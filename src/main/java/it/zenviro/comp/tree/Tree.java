package it.zenviro.comp.tree;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

public class Tree extends BasicTelbetixUIComponent implements TelbetixTreeNodeDataComponent {

	private static final long serialVersionUID = 1L;

	public Tree() {
		super();
	}

	public Tree(String key) {
		super(key);
	}

	private TelbetixTreeNode root;

	private boolean accordion;

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		this.root = (TelbetixTreeNode) data;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	/** Whether the tree shows as an accordion. */
	public boolean isAccordion() {
		return accordion;
	}

	public void setAccordion(boolean accordion) {
		this.accordion = accordion;
	}

	@Override
	public boolean isDynExpand() {
		return flag("DynExpand");
	}

	@Override
	public boolean hasExpandDyn() {
		return !getDynamisms("Expand").isEmpty();
	}
}
