/*
 * Turns a Graph into nested LinkedHashMaps, so keys keep their insertion order, and lets Gson
 * write them. The options method is shared with the echart converter, which only changes how each
 * GraphType is spelt. Columns and rows come from the graph's data table, while kinds, axes, series
 * and display options come from the graph itself.
 */
package com.telbetix.ketchup.comp.chart;

import com.google.gson.Gson;

import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * A chart as the JSON of the chart web component: its table (columns, and rows by id with their
 * cells), its kinds, axis and series columns and options.
 */
@Named
@RequestScoped
public class ChartToJson {

	/**
	 * Kinds become lower-case names, for example BAR gives "bar".
	 */
	public String toJson(Graph g) {
		return new Gson().toJson(options(g, t -> t.name().toLowerCase()));
	}

	/** The chart's JSON fields, each kind named by the function. */
	static Map<String, Object> options(Graph g, Function<GraphType, String> typeName) {
		List<Map<String, Object>> columns = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		// With no data table, columns and rows stay empty lists, so the JSON still holds them as
		// [] while the other fields are read as usual.
		if (g.getData() != null) {
			for (Column c : g.getData().getColumns()) {
				Map<String, Object> column = new LinkedHashMap<>();
				column.put("name", c.getCode());
				column.put("title", c.getText());
				column.put("obj", obj(c.getColumnObject()));
				columns.add(column);
			}
			for (Row r : g.getData().getRows()) {
				Map<String, Object> cells = new LinkedHashMap<>();
				// Only columns that have a cell in this row are written, so a missing cell leaves
				// its key out of cells instead of writing null; the cell's value is its object's
				// code.
				g.getData().getColumns().stream().filter(c -> r.get(c.getCode()) != null).forEach(c -> {
					TelbetixObject so = r.get(c.getCode()).getTelbetixObject();
					Map<String, Object> cell = new LinkedHashMap<>();
					cell.put("value", so.getCodice());
					cell.put("obj", obj(so));
					cells.put(c.getCode(), cell);
				});
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", r.getRowId());
				row.put("cells", cells);
				rows.add(row);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("columns", columns);
		data.put("rows", rows);
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("data", data);
		json.put("types", g.getGraphTypes().stream().map(typeName).collect(Collectors.toList()));
		// Axis codes are joined into one comma-separated string, so X and Y give "X,Y", while
		// series stay a list.
		json.put("axis", g.getAxes().stream().map(Column::getCode).collect(Collectors.joining(",")));
		json.put("series", g.getSeriesColumns().stream().map(Column::getCode).collect(Collectors.toList()));
		json.put("title", g.getGraphTitle());
		json.put("legend", g.hasLegend());
		json.put("stacked", g.isStacked());
		json.put("height", g.getHeight());
		return json;
	}

	private static Map<String, String> obj(TelbetixObject so) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("t", so.getTipo());
		m.put("p", so.getParametro());
		m.put("k", so.getCodice());
		return m;
	}
}
