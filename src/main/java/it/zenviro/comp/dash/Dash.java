package it.zenviro.comp.dash;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A dashboard: one tile a row of its table, from the cells of the columns ICO (the icon's object),
 * VALUE, UM (unit), TEXT and GROUP.
 */
public class Dash extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Dash(String key) {
		super(key);
	}

	public TelbetixTable getData() {
		// The answer must be a table; the cast throws on anything else.
		return (TelbetixTable) getTelbetixDataStructure();
	}

	private List<String> column(String code, Function<Cell, String> value) {
		// One entry per row in row order, so icons, values, texts and ids line up by index. A row
		// lacking the column gives "".
		return getData().getRows().stream().map(r -> r.get(code) == null ? "" : value.apply(r.get(code))).collect(Collectors.toList());
	}

	private List<String> codes(String code) {
		return column(code, c -> c.getTelbetixObject().getCodice());
	}

	public List<String> getIcons() {
		return column("ICO", c -> c.getTelbetixObject().getCanonicalForm());
	}

	public List<String> getUms() {
		return codes("UM");
	}

	public List<String> getTexts() {
		return codes("TEXT");
	}

	public List<String> getValues() {
		return codes("VALUE");
	}

	public List<String> getGroups() {
		return codes("GROUP");
	}

	/** The integer part of each value. */
	public List<String> getIntValues() {
		// Splits at the first dot: "12.50" gives "12" here and "50" in getDecValues, while "7"
		// gives "7" and "". A comma is not a separator.
		return getValues().stream().map(v -> v.contains(".") ? v.substring(0, v.indexOf('.')) : v).collect(Collectors.toList());
	}

	/** The decimal part of each value; "" when none. */
	public List<String> getDecValues() {
		return getValues().stream().map(v -> v.contains(".") ? v.substring(v.indexOf('.') + 1) : "").collect(Collectors.toList());
	}

	/** The id of each tile's row. */
	public List<String> getRowIndexes() {
		return getData().getRows().stream().map(r -> r.getRowId()).collect(Collectors.toList());
	}
}
