package com.telbetix.ketchup.comp.chart;

import com.google.gson.Gson;

import it.zenviro.comp.graph.Graph;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * A chart as the JSON of the echart web component: the fields of {@link ChartToJson}, each kind
 * named as that component names it (Bar, Hbar, Line, ...).
 */
@Named
@RequestScoped
public class EChartToJson {

	public String toJson(Graph g) throws Exception {
		// The first letter is kept and the rest lowercased, so BAR becomes "Bar" and HBAR "Hbar".
		return new Gson().toJson(ChartToJson.options(g, t -> t.name().charAt(0) + t.name().substring(1).toLowerCase()));
	}
}
