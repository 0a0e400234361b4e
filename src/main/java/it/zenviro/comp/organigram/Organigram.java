package it.zenviro.comp.organigram;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixTreeNodeDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.primefaces.model.OrganigramNode;

/**
 * An organization chart of the nodes of its FUN's answer (OGN), classic or as a web component.
 */
public class Organigram extends BasicTelbetixUIComponent implements TelbetixTreeNodeDataComponent {

	private static final long serialVersionUID = 1L;

	public Organigram(String key) {
		super(key);
	}

	private TelbetixTreeNode root;

	/**
	 * Used by the classic chart only. It is not reset when new data arrives, so it can name a box
	 * of the previous answer.
	 */
	private OrganigramNode selected;

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The base class stores the data before this cast, so data that is not a tree node is
		// already stored when the cast throws. setRoot can later point root elsewhere.
		this.root = (TelbetixTreeNode) data;
	}

	public TelbetixTreeNode getRoot() {
		return root;
	}

	public void setRoot(TelbetixTreeNode root) {
		this.root = root;
	}

	/** The box chosen in the classic chart. */
	public OrganigramNode getSelected() {
		return selected;
	}

	public void setSelected(OrganigramNode selected) {
		this.selected = selected;
	}

	@Override
	public boolean isDynExpand() {
		return flag("DynExpand");
	}

	@Override
	public boolean hasExpandDyn() {
		return !getDynamisms("Expand").isEmpty();
	}

	/** The height of a box, in pixels. */
	public String getItemHeight() {
		return attr("ItemHeight");
	}

	/** The width of a box, in pixels. */
	public String getItemWidth() {
		return attr("ItemWidth");
	}

	public boolean isCollapsible() {
		return flag("Collapsible");
	}

	public boolean isShowIcon() {
		return flag("ShowIcon");
	}

	/** Whether it shows as the web component rather than the classic chart. */
	public boolean isWebComponent() {
		return flag("WebComponent");
	}
}
