package it.zenviro.comp.tcl;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * A tag cloud (TCL) of the rows of its FUN's table: the label of each tag from one column, its
 * weight from another, and the rules that thin and rate the tags.
 */
public class TagCloud extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private TelbetixTable data;

	public TagCloud(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The base stores the data first, so a non-table is already kept there when this cast
		// throws ClassCastException.
		this.data = (TelbetixTable) data;
	}

	public TelbetixTable getData() {
		return data;
	}

	public String getLabelColumn() {
		return attr("LabelColumn");
	}

	public String getWeightColumn() {
		return attr("WeightColumn");
	}

	/** Tags weighing this or less are dropped; null for none. */
	public Double getLowerAndEqualsThreshold() {
		return decimal("LowerAndEqualsThreshold");
	}

	/** Tags weighing less are dropped; null for none. */
	public Double getLowerThreshold() {
		return decimal("LowerThreshold");
	}

	/** Only this many of the heaviest tags are kept; null for all. */
	public Integer getMaxSize() {
		Double value = decimal("MaxSize");
		// Fractions are cut toward zero: a MaxSize of 7.9 keeps 7 tags.
		return value == null ? null : value.intValue();
	}

	/** The weight rated lowest; null for the lightest tag's. */
	public Double getMinNumber() {
		return decimal("MinNumber");
	}

	/** The weight rated highest; null for the heaviest tag's. */
	public Double getMaxNumber() {
		return decimal("MaxNumber");
	}

	/** How weights become ratings: LIN (default) or LOG. */
	public String getAlgorithm() {
		return attr("Algorithm");
	}

	/** Whether the lightest tags may have no rating at all. */
	public boolean isMinInZero() {
		return flag("MinInZero");
	}

	private Double decimal(String name) {
		String value = attr(name).trim();
		// Only plain decimals count. "12" and "-3.5" parse; "1e3", "+4", ".5" and a blank
		// attribute all give null, the same as unset.
		return value.matches("-?\\d+(\\.\\d+)?") ? Double.valueOf(value) : null;
	}
}
