package com.telbetix.internalservices;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.table.Column;

import java.util.Map;

/**
 * Helpers of the application's own FUN services.
 */
public final class InternalServicesUtils {

	private InternalServicesUtils() {
	}

	/** The value of that name in the FUN's parameter P(..), or the default when absent. */
	public static String getParametroParamValue(FUN fun, String name, String defaultValue) {
		String value = AssigmentExecutor.getParamValue(fun, name);
		// Only null takes the default; an empty string from the parameter is returned as it is.
		return value == null ? defaultValue : value;
	}

	/** Adds a column: its code, header, length, object class and I/O mode ("H" hidden). */
	public static void createColumn(Map<String, Column> columns, String code, String text, String length, String ogg, String io) {
		Column column = new Column(code);
		column.setText(text);
		column.setLun(length);
		column.setOgg(ogg);
		column.setIO(io);
		// Columns are keyed by code, so a second column with the same code replaces the first.
		columns.put(code, column);
	}
}
