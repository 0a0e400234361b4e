/*
 * Holds grid appearance options under "grid." and renders each present one as a configuration
 * line. Every field starts with a value, so a new grid emits six lines.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Grid extends ExtenderObject {

	private static final String GRID_PREFIX = "grid.";

	private Optional<Boolean> drawGridLines;
	private Optional<String> gridLineColor;
	private Optional<String> background;
	private Optional<String> borderColor;
	private Optional<String> borderWidth;
	private Optional<Boolean> shadow;

	public Grid(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		// Each default can be suppressed by setting Optional.empty(), which drops that line from
		// getProperties.
		this.drawGridLines = Optional.ofNullable(Boolean.TRUE);
		this.gridLineColor = Optional.ofNullable("#d0d0d0");
		this.background = Optional.ofNullable("#fafafa");
		this.borderColor = Optional.ofNullable("#e0e0e0");
		this.borderWidth = Optional.ofNullable("1.0");
		this.shadow = Optional.ofNullable(Boolean.FALSE);
	}

	public Optional<Boolean> getDrawGridLines() {
		return drawGridLines;
	}

	public void setDrawGridLines(Optional<Boolean> drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public Optional<String> getGridLineColor() {
		return this.gridLineColor;
	}

	public void setGridLineColor(Optional<String> gridLineColor) {
		this.gridLineColor = gridLineColor;
	}

	public Optional<String> getBackground() {
		return background;
	}

	public void setBackground(Optional<String> background) {
		this.background = background;
	}

	public Optional<String> getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Optional<String> borderColor) {
		this.borderColor = borderColor;
	}

	public Optional<String> getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(Optional<String> borderWidth) {
		this.borderWidth = borderWidth;
	}

	public Optional<Boolean> getShadow() {
		return shadow;
	}

	public void setShadow(Optional<Boolean> shadow) {
		this.shadow = shadow;
	}

	/**
	 * Lines follow a fixed order: drawGridLines, gridLineColor, background, borderColor,
	 * borderWidth, shadow.
	 */
	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		this.getDrawGridLines().ifPresent(drawGrid -> props.add(this.getPrefix() + "drawGridLines = " + drawGrid.booleanValue()));
		// Colour values are wrapped in single quotes, so the default gives
		// "this.cfg.grid.gridLineColor = '#d0d0d0'".
		this.getGridLineColor().ifPresent(gridColor -> props.add(this.getPrefix() + "gridLineColor = '" + gridColor + "'"));
		this.getBackground().ifPresent(b -> props.add(this.getPrefix() + "background = '" + b + "'"));
		this.getBorderColor().ifPresent(bc -> props.add(this.getPrefix() + "borderColor = '" + bc + "'"));
		// borderWidth is written unquoted as a number, for example "this.cfg.grid.borderWidth =
		// 1.0".
		this.getBorderWidth().ifPresent(bw -> props.add(this.getPrefix() + "borderWidth = " + bw));
		// Booleans are unboxed before concatenation, giving the text true or false.
		this.getShadow().ifPresent(s -> props.add(this.getPrefix() + "shadow = " + s.booleanValue()));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return GRID_PREFIX;
	}

}
