package it.zenviro.comp.atm;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

/**
 * An event of an activity timeline: a row of its table, whose FUN to run is the first Exec of
 * its cells.
 */
public class Event extends Row {

	private static final long serialVersionUID = 1L;

	public Event(Row row) {
		super(row, true);
		setRowId(row.getRowId());
	}

	/** The FUN the event runs when clicked; null when none. */
	public String getExec() {
		return values().stream().map(Cell::getTelbetixObject).map(o -> o.getExec()).filter(e -> e != null).findFirst().orElse(null);
	}
}
