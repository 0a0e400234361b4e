package com.telbetix.util;

import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * Helpers of the dynamisms of tables.
 */
public final class MatExuUtil {

	private MatExuUtil() {
	}

	/**
	 * Gives the dynamism the row's variables: each cell's code under its column code, and T1, P1,
	 * K1, D1 of the row's object, the cell of the table's first column of an object class (else of
	 * its first column). Nothing for no row.
	 */
	public static void addRowVariablesToDynamism(Row row, Dynamism d, TelbetixTable table) {
		if (row == null) {
			return;
		}
		d.implicitVariables(row);
		Column objColumn = null;
		if (table != null) {
			for (Column c : table.getColumns()) {
				// Takes the first column whose object has a type; when none has one, the first
				// column stays. Every column's type must be non-null.
				if (objColumn == null || (objColumn.getColumnObject().getTipo().isEmpty() && !c.getColumnObject().getTipo().isEmpty())) {
					objColumn = c;
				}
			}
		}
		// With no columns, or no cell of that column in the row, the dynamism gets only the row's
		// variables.
		Cell cell = objColumn == null ? null : row.get(objColumn.getCode());
		if (cell != null) {
			d.implicitVariables(cell.getTelbetixObject());
		}
	}
}
