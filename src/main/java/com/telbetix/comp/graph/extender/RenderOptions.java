/*
 * Holds series renderer options under the fixed "this.cfg.seriesDefaults.rendererOptions." prefix,
 * with defaults derived from the graph type. Each present option is rendered as a configuration
 * line.
 */
package com.telbetix.comp.graph.extender;

import it.zenviro.comp.graph.GraphType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RenderOptions {
	private static final String RENDEROPTIONS_PREFIX = "rendererOptions.";
	private static final String CFG = "this.cfg.";
	private static final String SERIESDEFAULS_PREFIX = "seriesDefaults.";

	private Optional<String> barDirection;
	private Optional<Boolean> showDataLabel;
	private Optional<Boolean> candleStick;

	public RenderOptions(GraphType type) {
		this.showDataLabel = Optional.ofNullable(null);
		// Each ternary yields a value or null. Only CANDLESTICK gets candleStick true, and only
		// HBAR gets barDirection "horizontal". Any other type, or null, leaves both empty.
		this.candleStick = Optional.ofNullable((GraphType.CANDLESTICK.equals(type) ? true: null));
		this.barDirection = Optional.ofNullable((GraphType.HBAR.equals(type) ? "horizontal": null));			
	}

	public Optional<String> getBarDirection() {
		return barDirection;
	}

	public Optional<Boolean> getCandleStick() {
		return candleStick;
	}

	public Optional<Boolean> getShowDataLabel() {
		return showDataLabel;
	}

	public void setBarDirection(Optional<String> barDirection) {
		this.barDirection = barDirection;
	}

	public void setCandleStick(Optional<Boolean> candleStick) {
		this.candleStick = candleStick;
	}

	public void setShowDataLabel(Optional<Boolean> showDataLabel) {
		this.showDataLabel = showDataLabel;
	}

	/**
	 * For HBAR the sole default line is "this.cfg.seriesDefaults.rendererOptions.barDirection =
	 * 'horizontal'". showDataLabel is written under the key showDataLabels.
	 */
	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		this.getBarDirection().ifPresent(barDir -> props.add(this.getPrefix() + "barDirection = '" + barDir + "'"));
		this.getShowDataLabel().ifPresent(dataLab -> props.add(this.getPrefix() + "showDataLabels = " + dataLab.booleanValue()));
		this.getCandleStick().ifPresent(cndl -> props.add(this.getPrefix() + "candleStick = " + cndl.booleanValue()));
		return props;
	}

	public String getPrefix() {
		return CFG + SERIESDEFAULS_PREFIX + RENDEROPTIONS_PREFIX;
	}

}
