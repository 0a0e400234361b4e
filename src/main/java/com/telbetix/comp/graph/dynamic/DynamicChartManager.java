/*
 * Keeps one DynamicChart per view-scoped instance and publishes it through a CDI producer with the
 * @Current qualifier, so @Current injection points within one view receive the same chart.
 */
package com.telbetix.comp.graph.dynamic;

import com.telbetix.annotation.Current;

import it.zenviro.comp.graph.dynamic.DynamicChart;

import java.io.Serializable;

import javax.enterprise.inject.Produces;
import javax.faces.view.ViewScoped;

@ViewScoped
public class DynamicChartManager implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DynamicChart dynamicChart;

	public DynamicChartManager() {
		dynamicChart = new DynamicChart();
	}
	
	@Produces
	@Current
	public DynamicChart getDynamicChart() {
		return dynamicChart;
	}

}
