/*
 * Translates a Graph's settings into jqPlot options held by an Extender, returned as its string
 * form. addExtender first runs GraphUtil.calculateMaxAndMin on the graph, then calls each add
 * method in turn. Each method sets an Optional option only when the graph defines that setting, so
 * absent settings stay empty. Date-axis rendering and tick interval are applied only to graphs
 * with a time or date axis.
 */
package com.telbetix.comp.graph;

import com.telbetix.comp.graph.extender.Extender;

import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphType;
import it.zenviro.comp.graph.GraphUtil;

import java.util.Optional;

public class ChartExtenderBuilder {

	public static String addExtender(Graph g) {
		Extender ext = new Extender(g.getMainGraphType());
		GraphUtil.calculateMaxAndMin(g);
		addTitle(g, ext);
		addLegend(g, ext);
		addStackedOption(g, ext);
		addMarks(g, ext);
		addTrendLine(g, ext);
		addYMinValue(g, ext);
		addHeight(g, ext);
		if (g.hasTimeOrDateAxis()) {
			setXAxisAsDateAxis(g, ext);
			addTickInterval(g, ext);
		}
		return ext.toString();
	}

	private static void addHeight(Graph g, Extender ext) {
		if (g.getHeight() != null) {
			ext.setHeight(Optional.of(g.getHeight()));
		}

	}

	private static void addLegend(Graph g, Extender ext) {
		if (g.hasLegend()) {
			// The enhanced legend is placed at "ne", jqPlot's north-east corner of the plot.
			ext.getLegend().setRenderer(Optional.ofNullable("jQuery.jqplot.EnhancedLegendRenderer"));
			ext.getLegend().setShow(Optional.ofNullable(Boolean.TRUE));
			ext.getLegend().setLocation(Optional.ofNullable("ne"));
		}
	}

	private static void addMarks(Graph g, Extender ext) {
		// A null showMarks value counts as false.
		if (Optional.ofNullable(g.getShowMarks()).orElse(Boolean.FALSE)) {
			// Pie graphs get data labels on slices. Any non-pie type enables point labels, so a
			// graph mixing PIE and LINE gets both, while an all-PIE graph gets only data labels.
			if (g.getGraphTypes().contains(GraphType.PIE)) {
				ext.getSeriesDefaults().getRenderOptions().setShowDataLabel(Optional.ofNullable(Boolean.TRUE));
			}
			if (!g.getGraphTypes().stream().allMatch(p->p.equals(GraphType.PIE)))
				ext.getSeriesDefaults().getPointLabels().setShow(Optional.ofNullable(Boolean.TRUE));
		}

	}

	private static void addStackedOption(Graph g, Extender ext) {
		if (g.isStacked()) {
			ext.setStackSeries(Optional.ofNullable(Boolean.TRUE));
		}
	}

	private static void addTitle(Graph g, Extender ext) {
		String title = g.getGraphTitle();
		if (null != title && !title.isEmpty()) {
			// Apostrophes become the "&apos;" entity, so a title like "Q1's sales" is stored as
			// "Q1&apos;s sales".
			ext.getTitle().setText(Optional.ofNullable(title.replaceAll("'", "&apos;")));
		}
		String titleSize = g.getAttributeValue("TitleSize");
		if (null != titleSize && !titleSize.isEmpty()) {
			ext.getTitle().setFontSize(Optional.ofNullable(titleSize));
		}
	}

	private static void addTickInterval(Graph g, Extender ext) {
		String tickInterval = g.getAttributeValue("TickInterval");
		if (null != tickInterval && !tickInterval.isEmpty()) {
			ext.getAxes().getXaxis().setTickInterval(Optional.ofNullable(tickInterval));
		}
	}

	private static void addTrendLine(Graph g, Extender ext) {
		if (g.hasTrendLine()) {
			ext.getSeriesDefaults().getTrendLine().setShow(Optional.ofNullable(Boolean.TRUE));
		}
	}

	private static void addYMinValue(Graph g, Extender ext) {
		String axisYMin = g.getAxesYMin();
		if (null != axisYMin && !axisYMin.isEmpty()) {
			ext.getAxes().getYaxis().setMin(Optional.ofNullable(axisYMin));
		}
	}

	private static void setXAxisAsDateAxis(Graph g, Extender ext) {
		ext.getAxes().getXaxis().setRenderer(Optional.ofNullable("$.jqplot.DateAxisRenderer"));
	}

	private static boolean hasMaxAndMin(Graph g) {
		
		// True only when both X bounds are non-null.
		return g.getXMax() != null && g.getXMin() != null;
	}

}
