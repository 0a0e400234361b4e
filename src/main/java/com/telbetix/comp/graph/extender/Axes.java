/*
 * Groups the y and x axis settings under the "axes." prefix and joins their property lines, with
 * the y-axis lines first.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;

public class Axes extends ExtenderObject {

	private static final String AXES_PREFIX = "axes.";
	
	private final YAxis yaxis;
	private final XAxis xaxis;

	public Axes(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		this.yaxis = new YAxis();
		// The parent prefix must be set first. For a "this.cfg." parent, getPrefix here yields
		// "this.cfg.axes.", which the x axis receives as its own parent.
		this.xaxis = new XAxis(this.getPrefix());
	}	

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		props.addAll(this.getYaxis().getProperties());
		props.addAll(this.getXaxis().getProperties());
		return props;
	}

	public YAxis getYaxis() {
		return this.yaxis;
	}

	public XAxis getXaxis() {
		return this.xaxis;
	}	

	@Override
	String getCurrentPrefix() {
		return AXES_PREFIX;
	}

}
