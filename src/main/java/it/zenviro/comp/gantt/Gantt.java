package it.zenviro.comp.gantt;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A Gantt chart: each row of its FUN's table a task (TaskCol, by default the first column) from
 * its start date (StartCol) to its end date (EndCol), by default the first two date columns,
 * with its progress (ProgressCol).
 */
public class Gantt extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Gantt(String key) {
		super(key);
	}

	public TelbetixTable getData() {
		return (TelbetixTable) getTelbetixDataStructure();
	}

	/**
	 * The attribute wins. Otherwise a dateIndex of -1 picks the first column of any kind, and 0 or
	 * more picks that date column, or null when there are fewer.
	 */
	private String column(String attribute, int dateIndex) {
		if (existsAndNotEmptyAttribute(attribute)) {
			return getAttributeValue(attribute).trim();
		}
		if (getData() == null) {
			return null;
		}
		if (dateIndex < 0) {
			return getData().getColumnCount() == 0 ? null : getData().getColumn(0).getCode();
		}
		List<String> dates = getData().getColumns().stream().filter(Column::isDate).map(Column::getCode).collect(Collectors.toList());
		// With a single date column, for example, EndCol defaults to null.
		return dates.size() > dateIndex ? dates.get(dateIndex) : null;
	}

	public String getTaskColumn() {
		return column("TaskCol", -1);
	}

	public String getStartColumn() {
		return column("StartCol", 0);
	}

	public String getEndColumn() {
		return column("EndCol", 1);
	}

	/** The column of the progress (0-100); null when none. */
	public String getProgressColumn() {
		// Unlike the other columns, progress has no default.
		return existsAndNotEmptyAttribute("ProgressCol") ? getAttributeValue("ProgressCol").trim() : null;
	}
}
