package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Emits x axis options under the parent prefix, including its nested tick options.
 */
public class XAxis extends ExtenderObject {
	private static final String XAXIS_PREFIX = "xaxis.";
	public static final String TIMEAXIS_RENDERER = "$.jqplot.DateAxisRenderer";
	private Optional<String> min;
	private Optional<String> max;
	private Optional<String> renderer;
	private Optional<String> tickInterval;
	private TickOptions tickOptions;

	public XAxis(String parentPrefix) {
		setParentPrefix(parentPrefix);
		min = Optional.ofNullable(null);
		max = Optional.ofNullable(null);
		renderer = Optional.ofNullable(null);
		// Tick options take this axis's full prefix, so the parent prefix must already be set by
		// the line above.
		tickOptions = new TickOptions(getPrefix());
		tickInterval = Optional.ofNullable(null);

	}

	/**
	 * @return the min
	 */
	public Optional<String> getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(Optional<String> min) {
		this.min = min;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// Min, max and tickInterval are written as quoted strings, which fits date values used
		// with a date axis renderer.
		getMin().ifPresent(m -> props.add(getPrefix() + "min = '" + m + "'"));
		getMax().ifPresent(m -> props.add(getPrefix() + "max = '" + m + "'"));
		getTickInterval().ifPresent(m -> props.add(getPrefix() + "tickInterval = '" + m + "'"));
		// Renderer is unquoted so it reads as a script reference such as TIMEAXIS_RENDERER.
		getRenderer().ifPresent(m -> props.add(getPrefix() + "renderer = " + m));
		props.addAll(getTickOptions().getProperties());
		return props;
	}

	/**
	 * @return the max
	 */
	public Optional<String> getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(Optional<String> max) {
		this.max = max;
	}

	/**
	 * @return the renderer
	 */
	public Optional<String> getRenderer() {
		return renderer;
	}

	/**
	 * @param renderer
	 *            the renderer to set
	 */
	public void setRenderer(Optional<String> renderer) {
		this.renderer = renderer;
	}

	/**
	 * @return the tickOptions
	 */
	public TickOptions getTickOptions() {
		return tickOptions;
	}

	/**
	 * @param tickOptions
	 *            the tickOptions to set
	 */
	public void setTickOptions(TickOptions tickOptions) {
		this.tickOptions = tickOptions;
	}

	@Override
	String getCurrentPrefix() {
		return XAXIS_PREFIX;
	}

	/**
	 * @return the tickInterval
	 */
	public Optional<String> getTickInterval() {
		return tickInterval;
	}

	/**
	 * @param tickInterval the tickInterval to set
	 */
	public void setTickInterval(Optional<String> tickInterval) {
		this.tickInterval = tickInterval;
	}
}
