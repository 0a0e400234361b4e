/*
 * Collects the dial's options in insertion order, serialises them with Gson and embeds them, with
 * the value as a plain decimal, in one jqPlot call.
 */
package com.telbetix.util;

import com.google.gson.Gson;

import it.zenviro.comp.gauge.Gauge;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The script that draws a gauge as a dial (jqPlot meter gauge) in the element gau_&lt;key&gt;.
 */
public final class TelbetixToGaugeUtils {

	private static final List<String> COLORS = Arrays.asList("#66cc66", "#e7e658", "#cc6666", "#3498db", "#8e44ad");

	private TelbetixToGaugeUtils() {
	}

	public static String gaugeToJavascript(Gauge g) {
		Map<String, Object> options = new LinkedHashMap<>();
		options.put("min", new BigDecimal(g.getMin()));
		options.put("max", new BigDecimal(g.getMax()));
		options.put("label", g.getValueColumn() == null ? "" : g.getValueColumn().getText());
		if (!g.getIntervals().isEmpty()) {
			// Intervals are split on "|" and trimmed, so "20 | 50|100" gives [20, 50, 100]; a
			// blank piece throws NumberFormatException.
			List<BigDecimal> intervals = Arrays.stream(g.getIntervals().split("\\|")).map(s -> new BigDecimal(s.trim()))
					.collect(Collectors.toList());
			options.put("intervals", intervals);
			// One color per interval, in order, up to five; intervals past the fifth get no color
			// entry.
			options.put("intervalColors", COLORS.subList(0, Math.min(intervals.size(), COLORS.size())));
		}
		return "$.jqplot('gau_" + g.getKey() + "', [[" + g.getValue().toPlainString() + "]], {seriesDefaults: {renderer: $.jqplot.MeterGaugeRenderer, rendererOptions: "
				+ new Gson().toJson(options) + "}});";
	}
}
