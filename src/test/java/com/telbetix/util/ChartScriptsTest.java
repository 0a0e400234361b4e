/*
 * Tests the script and JSON text built from charts, gauges and Gantt charts. Each one is loaded
 * from demo XML files under stubs/provider/data/fun, and some display attributes are set on it.
 * The tests check fragments of the output of several converters.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.graph.TelbetixGraphBuilder;
import com.telbetix.ketchup.comp.chart.ChartToJson;
import com.telbetix.ketchup.comp.chart.EChartToJson;

import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.gauge.Gauge;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphTestAccess;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The scripts and JSON the pages and web components get from a chart, a gauge and a Gantt chart. */
class ChartScriptsTest {

	@Test
	void chartRowsAsScriptAndJson() throws Exception {
		// The attributes are given as name and value pairs: chart type HBAR and a visible legend.
		Graph g = GraphTestAccess.graph("EXA/DEMO_CHA/SALES.xml", "Types", "HBAR", "Legend", "Yes");
		// Row index 1 is the second data row: FEB with its two series values.
		assertEquals("[\"FEB\",150,95]", TelbetixToJavascriptUtils.extractRows(g, g.getSeriesColumns()).get(1));
		String table = TelbetixGraphBuilder.getJSON(g);
		assertTrue(table.startsWith("{\"cols\":[{\"id\":\"MONTH\",\"label\":\"Month\",\"type\":\"string\"},{\"id\":\"NORTH\""), table);
		// In this format, the category cell carries an empty "f" next to its value.
		assertTrue(table.contains("{\"c\":[{\"v\":\"JAN\",\"f\":\"\"},{\"v\":120},{\"v\":80}]}"), table);
		String kup = new ChartToJson().toJson(g);
		assertTrue(kup.contains("\"rows\":[{\"id\":\"1\",\"cells\":{\"MONTH\":{\"value\":\"JAN\""), kup);
		// ChartToJson writes the type in lowercase, while EChartToJson writes it capitalised as
		// Hbar.
		assertTrue(kup.contains("\"types\":[\"hbar\"],\"axis\":\"MONTH\",\"series\":[\"NORTH\",\"SOUTH\"]"), kup);
		assertTrue(kup.contains("\"legend\":true"), kup);
		assertTrue(new EChartToJson().toJson(g).contains("\"types\":[\"Hbar\"]"));
	}

	@Test
	void gaugeAndGanttScripts() throws Exception {
		Gauge gau = new Gauge("L1");
		// The three bounds become the intervals array, with one colour for each interval.
		gau.getAttributes().put("Intervals", "60|85|100");
		gau.setTelbetixDataStructure(table("GAU/DEMO_GAU/_.xml"));
		String js = TelbetixToGaugeUtils.gaugeToJavascript(gau);
		// The element id is gau_ followed by the gauge's id L1, and 72 is the value read from the
		// demo data.
		assertTrue(js.startsWith("$.jqplot('gau_L1', [[72]], "), js);
		assertTrue(js.contains("\"min\":0,\"max\":100,\"label\":\"Load %\",\"intervals\":[60,85,100],\"intervalColors\":[\"#66cc66\",\"#e7e658\",\"#cc6666\"]"), js);
		Gantt gnt = new Gantt("P1");
		// ProgressCol names the column read for progress, which gives 100 for the first task.
		gnt.getAttributes().put("ProgressCol", "DONE");
		gnt.setTelbetixDataStructure(table("GNT/DEMO_GNT/_.xml"));
		js = TelbetixToGanttUtils.ganttToJavascript(gnt);
		assertTrue(js.startsWith("drawGantt('gnt_P1', [{\"id\":\"1\",\"label\":\"Design\",\"start\":\"2024-01-01\",\"end\":\"2024-01-10\",\"progress\":100}"), js);
	}

	static TelbetixTableImpl table(String path) throws Exception {
		// The path is resolved against the working directory, and the file is read as UTF-8.
		return TelbetixTableImpl.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8")));
	}
}
