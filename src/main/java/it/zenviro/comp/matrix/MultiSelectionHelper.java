package it.zenviro.comp.matrix;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The objects chosen in a table or a list, as the INPUT of the FUN that adds them to a list: their
 * codes joined by "|".
 */
public final class MultiSelectionHelper {

	private MultiSelectionHelper() {
	}

	/**
	 * An empty list gives the empty string. Codes are joined as they are, with no escaping, so a
	 * code that holds "|" cannot be told apart from two codes.
	 */
	public static String getInputForAddToList(List<TelbetixObject> objects) {
		return objects.stream().map(TelbetixObject::getCodice).collect(Collectors.joining("|"));
	}

	/** The codes of the rows' cells of that column; rows without the cell are skipped. */
	public static String getInputForAddToList(List<Row> rows, String columnCode) {
		return rows.stream().map(r -> r.get(columnCode)).filter(Objects::nonNull).map(Cell::getTelbetixObject)
				.map(TelbetixObject::getCodice).collect(Collectors.joining("|"));
	}

	/** Whether all the objects are of one class, and it is an object class (a type is given). */
	public static boolean validateObjectsClass(List<TelbetixObject> objects) {
		// Throws on an empty list. Only the first object's type is checked for being non-empty;
		// the others are compared by canonical class only.
		String first = objects.get(0).getTelbetixClass().getCanonicalForm();
		return !objects.get(0).getTipo().isEmpty() && objects.stream().allMatch(o -> first.equals(o.getTelbetixClass().getCanonicalForm()));
	}

	/** Whether the column holds objects that can go in a list: shown, of a class that is no number, date or graphic. */
	public static boolean isValidColumn(Column column) {
		String tipo = column.getColumnObject().getTipo();
		return !column.isHidden() && !tipo.isEmpty() && !column.isNumber() && !column.isDate() && !tipo.startsWith("J4");
	}
}
