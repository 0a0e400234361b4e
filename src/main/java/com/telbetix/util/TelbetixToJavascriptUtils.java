/*
 * Builds one JSON array per data row, holding the first axis's code followed by each series
 * column's number, in row order; no data or no axes gives an empty list.
 */
package com.telbetix.util;

import com.google.gson.Gson;

import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart's rows as script array literals: the axis code, then the value of each series column.
 */
public final class TelbetixToJavascriptUtils {

	private TelbetixToJavascriptUtils() {
	}

	public static List<String> extractRows(Graph g, List<Column> seriesColumns) {
		List<String> out = new ArrayList<>();
		if (g.getData() == null || g.getAxes().isEmpty()) {
			return out;
		}
		String axis = g.getAxes().get(0).getCode();
		Gson gson = new Gson();
		for (Row row : g.getData().getRows()) {
			List<Object> values = new ArrayList<>();
			values.add(row.get(axis).getTelbetixObject().getCodice());
			// Values follow the order of seriesColumns, so axis code A and two columns holding 5
			// and 7 give ["A",5,7].
			seriesColumns.forEach(c -> values.add(row.get(c.getCode()).getTelbetixObject().asNumber()));
			out.add(gson.toJson(values));
		}
		return out;
	}
}
