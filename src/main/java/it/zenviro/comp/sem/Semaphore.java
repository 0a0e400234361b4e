package it.zenviro.comp.sem;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * A traffic light of Width pixels (attribute, default 100): the first cell of its table's first row
 * says which light is on (code R, Y or G) and its text.
 */
public class Semaphore extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Semaphore(String key) {
		super(key);
	}

	public String getWidth() {
		// A blank or whitespace-only Width gives "100"; otherwise the value is trimmed, e.g. " 80
		// " gives "80".
		return attr("Width").trim().isEmpty() ? "100" : attr("Width").trim();
	}

	/** The object of the light; null when the table has no row. */
	public TelbetixObject getLight() {
		TelbetixTable table = (TelbetixTable) getTelbetixDataStructure();
		// Only the first value of the first row is read. Data that is not a table throws
		// ClassCastException.
		return table == null || table.getRows().isEmpty() || table.getRows().get(0).isEmpty() ? null
				: table.getRows().get(0).values().iterator().next().getTelbetixObject();
	}
}
