/*
 * Holds the point-label show flag and renders it as one line under a fixed
 * "this.cfg.seriesDefaults.pointLabels." prefix.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PointLabels {
	private static final String POINTLABELS_PREFIX = "pointLabels.";
	private static final String CFG = "this.cfg.";
	private static final String SERIESDEFAULS_PREFIX = "seriesDefaults.";

	private Optional<Boolean> show;

	public PointLabels() {
		this.show = Optional.ofNullable(null);
	}

	public Optional<Boolean> getShow() {
		return show;
	}

	public void setShow(Optional<Boolean> show) {
		this.show = show;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		this.getShow().ifPresent(sh -> props.add(this.getPrefix() + "show = " + sh.booleanValue()));
		return props;
	}

	public String getPrefix() {
		// PointLabels does not use ExtenderObject, so the prefix stays fixed whatever parent
		// prefix its owner uses. show Optional.of(false) gives
		// "this.cfg.seriesDefaults.pointLabels.show = false".
		return CFG + SERIESDEFAULS_PREFIX + POINTLABELS_PREFIX;
	}

}
