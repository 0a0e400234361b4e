package it.zenviro.comp.gauge;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

import java.math.BigDecimal;

/**
 * A gauge: the value of its column (ValueCol, by default the first number column) in the first
 * row of its FUN's table, on a dial from Min to Max, coloured by Intervals.
 */
public class Gauge extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Gauge(String key) {
		super(key);
	}

	public TelbetixTable getData() {
		return (TelbetixTable) getTelbetixDataStructure();
	}

	/** The value's column; null when the table has none. */
	public Column getValueColumn() {
		if (getData() == null) {
			return null;
		}
		if (existsAndNotEmptyAttribute("ValueCol")) {
			// A named column the table lacks gives null, rather than falling back to the first
			// number column.
			return getData().getColumnByName(getAttributeValue("ValueCol").trim());
		}
		return getData().getColumns().stream().filter(Column::isNumber).findFirst().orElse(null);
	}

	/** The value in the first row; zero without rows. */
	public BigDecimal getValue() {
		Column c = getValueColumn();
		// Zero also when there is no value column or the first row lacks its cell.
		if (c == null || getData().getRows().isEmpty() || getData().getRows().get(0).get(c.getCode()) == null) {
			return BigDecimal.ZERO;
		}
		return getData().getRows().get(0).get(c.getCode()).getTelbetixObject().asNumber();
	}

	public String getMin() {
		// The bounds stay text; they are not parsed here.
		return existsAndNotEmptyAttribute("Min") ? attr("Min").trim() : "0";
	}

	public String getMax() {
		return existsAndNotEmptyAttribute("Max") ? attr("Max").trim() : "100";
	}

	/** The upper bounds of the dial's coloured bands, separated by |; empty for none. */
	public String getIntervals() {
		return attr("Intervals").trim();
	}
}
