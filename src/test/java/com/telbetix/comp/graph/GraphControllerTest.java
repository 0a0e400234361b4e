/*
 * Unit tests of the chart model that GraphController.chartModelOf builds, and of the extender
 * script that ChartExtenderBuilder.addExtender writes. A Graph comes from a demo answer file and
 * setup attributes through GraphTestAccess. The tests check the model's class, series, data and
 * extender name, or pieces of the script text.
 */
package com.telbetix.comp.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphType;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.BubbleChartModel;
import org.primefaces.model.chart.CategoryAxis;
import org.primefaces.model.chart.ChartModel;
import org.primefaces.model.chart.HorizontalBarChartModel;
import org.primefaces.model.chart.LineChartModel;
import org.primefaces.model.chart.OhlcChartModel;
import org.primefaces.model.chart.PieChartModel;

/** The chart model and extender options a chart's setup gives. */
class GraphControllerTest {

	/**
	 * The controller is created without injection, so its private webUpConfig is set by reflection
	 * to a new WebUPConfig on which configure() is not called. chartModelOf then has a
	 * configuration to use.
	 */
	static ChartModel model(Graph g) throws Exception {
		GraphController c = new GraphController();
		Field f = GraphController.class.getDeclaredField("webUpConfig");
		f.setAccessible(true);
		f.set(c, new WebUPConfig());
		return c.chartModelOf(g);
	}

	/**
	 * Attributes come as name, value pairs, such as "Types", "PIE".
	 */
	static Graph graph(String answer, String... attributes) throws Exception {
		return it.zenviro.comp.graph.GraphTestAccess.graph(answer, attributes);
	}

	@Test
	void eachKindGivesItsModelFromTheRows() throws Exception {
		// With the two series listed in YAxes, the second is drawn on the Y2 axis. The extender
		// function is named G1_extender.
		BarChartModel bar = (BarChartModel) model(graph("EXA/DEMO_CHA/SALES.xml", "YAxes", "NORTH|SOUTH"));
		assertEquals(2, bar.getSeries().size());
		assertEquals("G1_extender", bar.getExtender());
		assertEquals(AxisType.Y2, bar.getSeries().get(1).getYaxis());
		// With Sort DESC the first series' categories come out as APR, FEB, JAN, MAR. The next
		// check requires the other series to follow that same order, its first value being 110.
		HorizontalBarChartModel hbar = (HorizontalBarChartModel) model(graph("EXA/DEMO_CHA/SALES.xml", "Types", "HBAR", "Sort", "DESC"));
		assertEquals(Arrays.asList("APR", "FEB", "JAN", "MAR"), Arrays.asList(hbar.getSeries().get(0).getData().keySet().toArray()));
		assertEquals(110, hbar.getSeries().get(1).getData().values().iterator().next().intValue(), "the other series follow the sorted months");
		// AREA still gives a LineChartModel with a category X axis. ShowMarks No turns off the
		// first series' marker.
		LineChartModel line = (LineChartModel) model(graph("EXA/DEMO_CHA/SALES.xml", "Types", "AREA", "ShowMarks", "No"));
		assertTrue(line.getAxis(AxisType.X) instanceof CategoryAxis);
		assertFalse(((org.primefaces.model.chart.LineChartSeries) line.getSeries().get(0)).isShowMarker());
		PieChartModel pie = (PieChartModel) model(graph("EXA/DEMO_CHA/DET.xml", "Types", "PIE"));
		assertEquals(70, pie.getData().get("ANNA").intValue());
		// Each of the next checks reads the third point of its data: the GEAR bubble has radius
		// 50, and the candle's high is 146.4 (tolerance 0.001) and its value 3.
		BubbleChartModel bubble = (BubbleChartModel) model(graph("EXA/DEMO_CHA/BUBBLE.xml", "Types", "BUBBLE"));
		assertEquals("GEAR", bubble.getData().get(2).getLabel());
		assertEquals(50, bubble.getData().get(2).getRadius());
		OhlcChartModel ohlc = (OhlcChartModel) model(graph("EXA/DEMO_CHA/OHLC.xml", "Types", "CANDLESTICK", "Axis", "DAY"));
		assertEquals(146.4, ohlc.getData().get(2).getHigh(), 0.001);
		assertEquals(3, ohlc.getData().get(2).getValue());
	}

	@Test
	void aTableWithoutRowsGivesEmptyModels() throws Exception {
		// Each GraphType must still give a model with its extender name when the table has no
		// rows. A pie's data must then be empty.
		for (GraphType t : GraphType.values()) {
			ChartModel m = model(graph("EXA/DEMO_CHA/EMPTY.xml", "Types", t.name()));
			assertEquals("G1_extender", m.getExtender());
		}
		assertTrue(((PieChartModel) model(graph("EXA/DEMO_CHA/EMPTY.xml", "Types", "PIE"))).getData().isEmpty());
	}

	@Test
	void extenderCarriesTheSetupsOptions() throws Exception {
		// Every option is set so the script holds them all. Height comes first and stacking
		// second, as the startsWith check requires.
		String bar = ChartExtenderBuilder.addExtender(graph("EXA/DEMO_CHA/SALES.xml", "Types", "HBAR", "Legend", "Yes", "Stacked", "Yes",
				"ShowMarks", "Yes", "GraphTitle", "Sales' chart", "AxesYMin", "0", "Height", "250", "TrendLine", "Yes"));
		assertTrue(bar.startsWith("this.cfg.height = 250,this.cfg.stackSeries = true,"), bar);
		assertTrue(bar.contains("this.cfg.seriesDefaults.rendererOptions.barDirection = 'horizontal'"), bar);
		assertTrue(bar.contains("this.cfg.seriesDefaults.renderer = jQuery.jqplot.BarRenderer"), bar);
		assertTrue(bar.contains("this.cfg.seriesDefaults.pointLabels.show = true"), bar);
		assertTrue(bar.contains("this.cfg.legend.show = true"), bar);
		// The apostrophe of the title must appear as &apos;, either in the title assignment or
		// anywhere in the text.
		assertTrue(bar.contains("this.cfg.title.text = 'Sales&apos; chart'") || bar.contains("Sales&apos; chart"), bar);
		assertTrue(bar.contains("this.cfg.axes.yaxis.min"), bar);
		// The X axis of this answer is not made of dates, so no date renderer is written.
		assertFalse(bar.contains("DateAxisRenderer"), bar);
		// For a pie, ShowMarks gives showDataLabels and no pointLabels.
		String pie = ChartExtenderBuilder.addExtender(graph("EXA/DEMO_CHA/DET.xml", "Types", "PIE", "ShowMarks", "Yes"));
		assertTrue(pie.contains("showDataLabels = true"), pie);
		assertFalse(pie.contains("pointLabels"), pie);
		// DAYS gives dates on the X axis, so a date renderer is written. The tick interval goes
		// into the script as typed, '1 day'.
		String dates = ChartExtenderBuilder.addExtender(graph(it.zenviro.comp.graph.GraphTestAccess.DAYS, "Types", "LINE", "TickInterval", "1 day"));
		assertTrue(dates.contains("xaxis.renderer = $.jqplot.DateAxisRenderer"), dates);
		assertTrue(dates.contains("tickInterval = '1 day'"), dates);
	}
}
