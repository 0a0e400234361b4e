/*
 * Turns a chart's first axis, its series columns and its rows into one JSON string with Gson,
 * building each column and row as an ordered map.
 */
package com.telbetix.comp.graph;

import com.google.gson.Gson;

import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart's rows as a data table JSON: a column for the axis and one for each series
 * ({"cols":[{"id","label","type"}],"rows":[{"c":[{"v","f"}]}]}).
 */
public final class TelbetixGraphBuilder {

	private TelbetixGraphBuilder() {
	}

	public static String getJSON(Graph g) {
		List<Column> axes = g.getAxes();
		List<Column> series = g.getSeriesColumns();
		List<Map<String, Object>> cols = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		// With no axis or no data the result is {"cols":[],"rows":[]}; axes after the first are
		// ignored.
		if (!axes.isEmpty() && g.getData() != null) {
			Column axis = axes.get(0);
			cols.add(column(axis, "string"));
			series.forEach(c -> cols.add(column(c, "number")));
			for (Row row : g.getData().getRows()) {
				List<Map<String, Object>> cells = new ArrayList<>();
				Map<String, Object> x = new LinkedHashMap<>();
				// The axis cell holds the object's code as v and its text as f.
				x.put("v", row.get(axis.getCode()).getTelbetixObject().getCodice());
				x.put("f", row.get(axis.getCode()).getTelbetixObject().getTesto());
				cells.add(x);
				// Series cells hold only v, the object read as a number, in series order.
				series.forEach(c -> cells.add(Collections.singletonMap("v", row.get(c.getCode()).getTelbetixObject().asNumber())));
				rows.add(Collections.singletonMap("c", cells));
			}
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("cols", cols);
		json.put("rows", rows);
		return new Gson().toJson(json);
	}

	private static Map<String, Object> column(Column c, String type) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.getCode());
		// An empty text falls back to the code, so code QTA with text "" is labelled QTA.
		m.put("label", c.getText().isEmpty() ? c.getCode() : c.getText());
		m.put("type", type);
		return m;
	}
}
