/*
 * Builds the JSON configuration for a tree map chart from a TreeMap component: size options, one
 * descriptor per table column, one array per data row, and the selectable flag. getHiddenNodes
 * reuses the same row pass only to collect the labels of negative-valued nodes, discarding the
 * JSON.
 */
package com.telbetix.comp.treemap;

import it.zenviro.comp.treemap.TreeMap;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

public class TelbetixTreeMapBuilder {

	private static final BigDecimal ZERO = new BigDecimal(0);

	public static String getJSON(TreeMap treeMap) {
		return getJSON(treeMap, null);
	}

	public static String getJSON(TreeMap treeMap, Consumer<String> onNegativeValue) {
		JsonObjectBuilder opts = Json.createObjectBuilder();
		String height = treeMap.getHeight();
		// A null or blank height falls back to "500", added as a string. A width is added only
		// when given, as a number; a non-numeric width makes Integer.parseInt throw
		// NumberFormatException.
		if (height == null || height.trim().isEmpty()) {
			height = "500";
		}
		opts.add("height", height);

		String width = treeMap.getWidth();
		if (width != null && !width.trim().isEmpty()) {
			opts.add("width", Integer.parseInt(width));
		}

		JsonArrayBuilder columns = getColumns(treeMap.getData());

		JsonArrayBuilder rows = getRows(treeMap, onNegativeValue);

		JsonObjectBuilder config = Json.createObjectBuilder();
		config.add("cols", columns);
		config.add("rows", rows);
		config.add("opts", opts);
		config.add("selectable", treeMap.isSelectable());

		return config.build().toString();
	}

	public static List<String> getHiddenNodes(TreeMap treeMap) {
		List<String> hiddenNodes = new ArrayList<>();
		getRows(treeMap, nodeDescr -> hiddenNodes.add(nodeDescr));
		return hiddenNodes;
	}

	private static JsonArrayBuilder getColumns(TelbetixTable table) {
		JsonArrayBuilder columns = Json.createArrayBuilder();

		table.getColumns().stream().map(c -> {
			JsonObjectBuilder builder = Json.createObjectBuilder();
			builder.add("label", c.getText());

			// Numeric columns are typed "number"; every other column is typed "string".
			builder.add("type", (c.isNumber() ? "number" : "string"));

			return builder;
		}).forEach(c -> {
			columns.add(c);
		});

		return columns;
	}

	private static final JsonArrayBuilder getRows(TreeMap comp, Consumer<String> onNegativeValue) {
		JsonArrayBuilder rows = Json.createArrayBuilder();

		String valueCol = comp.getValueColumn();
		String colorCol = comp.getColorColumn();

		// Each data row must have TREEMAP_ID and Parent cells, because their objects are read
		// without a null check. The array is [node, parent], then the value and the color, each
		// only when its column is configured and present in the row.
		comp.getData().getRows().stream().map(row -> {
			String nodeID = getNodeLabel(comp, row.get("TREEMAP_ID").getTelbetixObject());

			String parentID = getNodeLabel(comp, row.get("Parent").getTelbetixObject());

			JsonArrayBuilder tempRow = Json.createArrayBuilder();
			tempRow.add(nodeID);
			tempRow.add(parentID);

			if (valueCol != null && row.get(valueCol) != null) {
				BigDecimal number = row.get(valueCol).getTelbetixObject().asNumber();
				tempRow.add(number);
				// Only strictly negative values are reported, by node label; zero is not reported,
				// and the value is still written to the row.
				if (ZERO.compareTo(number) > 0 && onNegativeValue != null) {
					onNegativeValue.accept(nodeID);
				}
			}

			if (colorCol != null && row.get(colorCol) != null) {
				tempRow.add(row.get(colorCol).getTelbetixObject().asNumber());
			}

			return tempRow;
		}).forEach(row -> {
			rows.add(row);
		});

		return rows;
	}

	private static String getNodeLabel(TreeMap comp, TelbetixObject so) {
		if (so == null) {
			return "";
		} else {
			String codice = so.getCodice() == null ? "" : so.getCodice();
			String testo = so.getTesto() == null ? "" : so.getTesto();
			String nodeText = comp.getNodeText().orElse("");

			// "Text" gives testo and "Code" gives codice; any other or absent setting gives
			// "codice: testo", so codice A1 and testo North give "A1: North". A null object gives
			// an empty label.
			switch (nodeText) {
			case "Text":
				return testo;
			case "Code":
				return codice;
			default:
				return codice + ": " + testo;
			}
		}
	}
}
