package it.zenviro.comp.path;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

/**
 * The steps of a path (PAT): the first nodes of its FUN's answer, each done, active or to do
 * after the code in its status column.
 */
public class Path extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private TelbetixTreeNode root;

	public Path(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The cast throws when the data is not a tree node, after the base class has already
		// stored it.
		this.root = (TelbetixTreeNode) data;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public boolean hasStatusCol() {
		// Check this before getStatusCol; without a StatusCol the steps carry no status.
		return existsAndNotEmptyAttribute("StatusCol");
	}

	/** The code of the column that holds the status of a step. */
	public String getStatusCol() {
		return attr("StatusCol");
	}

	public boolean isShowIcon() {
		return flag("ShowIcon");
	}
}
