package it.zenviro.comp.timeline;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * A timeline: each row of its FUN's table an event at its date (and hour), up to its end date,
 * with the columns its setup names (see stubs/provider/README.md).
 */
public class Timeline extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Timeline(String key) {
		super(key);
	}

	public TelbetixTable getData() {
		// An answer that is not a table throws ClassCastException.
		return (TelbetixTable) getTelbetixDataStructure();
	}

	/** The attribute's value; null when absent or blank. */
	private String column(String attribute) {
		// Trimmed, so " DATA " names column DATA. A blank attribute counts as absent for every has
		// and is check below.
		return existsAndNotEmptyAttribute(attribute) ? getAttributeValue(attribute).trim() : null;
	}

	public boolean hasDateColumn() {
		return getDateColumn() != null;
	}

	public String getDateColumn() {
		return column("DateCol");
	}

	public boolean hasDescriptionColumn() {
		return getDescriptionColumn() != null;
	}

	public String getDescriptionColumn() {
		return column("DescrCol");
	}

	public String getEndDateColumn() {
		return column("EndDateCol");
	}

	public String getStyleColumn() {
		return column("StyleCol");
	}

	/** The column of the start time (HHmmss). */
	public String getStartHour() {
		// Returns a column code, not an hour value.
		return column("StartHourCol");
	}

	/** The column of the end time (HHmmss). */
	public String getEndHour() {
		return column("EndHourCol");
	}

	public String getGroupColumn() {
		return column("GroupCol");
	}

	/** The column of the progress (0-100). */
	public String getProgressColumn() {
		return column("ProgressCol");
	}

	public boolean isProgressCol() {
		return getProgressColumn() != null;
	}
}
