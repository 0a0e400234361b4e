/*
 * Assembles a chart configuration script from nested option objects, each rendering "prefix.name =
 * value" lines under "this.cfg.". Callers adjust the parts through getters and setters. toString
 * then joins the top-level lines with those of series defaults, legend, cursor, axes defaults,
 * highlighter, axes, grid and title, in that order, into one comma-separated string. Optional
 * fields left empty produce no line.
 */
package com.telbetix.comp.graph.extender;

import it.zenviro.comp.graph.GraphType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Extender {

	/**
	 * Root prefix handed to each child as its parent prefix, so their lines start with
	 * "this.cfg.".
	 */
	private static final String CFG = "this.cfg.";

	private Optional<String> height;
	private Optional<String> seriesColors;
	private SeriesDefaults seriesDefaults;
	/**
	 * Legend is created in its declaration rather than in the constructors, so both constructors
	 * get one.
	 */
	private Legend legend = new Legend(CFG);
	private Optional<Boolean> stackSeries;
	private Cursor cursor;
	private Highlighter highlighter;
	
	private AxesDefaults axesDefaults;
	
	private Axes axes;
	private Grid grid;

	private Title title;

	/**
	 * The no-argument form builds series defaults for GraphType.HBAR. height and stackSeries start
	 * empty while the colour list is set.
	 */
	public Extender() {
		this.title = new Title(CFG);
		this.cursor = new Cursor(CFG);
		this.axes = new Axes(CFG);
		this.highlighter = new Highlighter(CFG);
		this.axesDefaults = new AxesDefaults(CFG);
		this.stackSeries = Optional.ofNullable(null);
		this.height = Optional.ofNullable(null);
		this.grid = new Grid(CFG);
		
		this.seriesDefaults = new SeriesDefaults(GraphType.HBAR, CFG);
        // The colours are kept as one literal array text and written unquoted as seriesColors.
        this.seriesColors = Optional.ofNullable("[ '#3498db', '#27ae60', '#7f8c8d', '#34495e', '#1abc9c', '#8e44ad', '#9b59b6', '#e74c3c', '#2980b9', '#c0392b', '#16a085', '#2ecc71', '#f1c40f', '#2ecc71', '#d35400' ]");
    }

	/**
	 * Same setup as the no-argument constructor, except that series defaults follow the given
	 * type.
	 */
	public Extender(GraphType type) {
		this.cursor = new Cursor(CFG);
		this.title = new Title(CFG);
		this.highlighter = new Highlighter(CFG);
		this.axes = new Axes(CFG);
		this.axesDefaults = new AxesDefaults(CFG);
		this.stackSeries = Optional.ofNullable(null);
		this.grid = new Grid(CFG);
		this.height = Optional.ofNullable(null);
		this.seriesDefaults = new SeriesDefaults(type, CFG);
        this.seriesColors = Optional.ofNullable("[ '#3498db', '#27ae60', '#7f8c8d', '#34495e', '#1abc9c', '#8e44ad', '#9b59b6', '#e74c3c', '#2980b9', '#c0392b', '#16a085', '#2ecc71', '#f1c40f', '#2ecc71', '#d35400' ]");
	}
	
	public Cursor getCursor() {
		return cursor;
	}

	public Highlighter getHighlighter() {
		return highlighter;
	}

	public Legend getLegend() {
		return legend;
	}

	public Optional<Boolean> getStackSeries() {
		return stackSeries;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public void setHighlighter(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
	}

	public void setStackSeries(Optional<Boolean> stackSeries) {
		this.stackSeries = stackSeries;
	}

	@Override
	public String toString() {
		String extender = "";
		// Only this first group has its leading comma removed. Every later line keeps its comma,
		// so the groups run on as one list. By default the result starts with
		// "this.cfg.seriesColors = [...]" and includes ",this.cfg.highlighter.show = false".
		extender += getProperties().stream().map(p -> "," + p).collect(Collectors.joining()).replaceFirst(",","");
		extender += getSeriesDefaults().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getLegend().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getCursor().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getAxesDefaults().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getHighlighter().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getAxes().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getGrid().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());
		extender += getTitle().getProperties().stream().map(p -> "," + p).collect(Collectors.joining());		
		return extender;
	}

	/**
	 * Lines come in the order height, stackSeries, seriesColors. height and the colour text are
	 * written as given, without added quotes.
	 */
	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		this.getHeight().ifPresent(t -> props.add(this.getPrefix() + "height = " + t));
		this.getStackSeries().ifPresent(ss -> props.add(this.getPrefix() + "stackSeries = " + ss.booleanValue()));
		this.getSeriesColors().ifPresent(colors -> props.add(this.getPrefix() + "seriesColors = " + colors));
		return props;
	}

	/**
	 * Extender does not extend ExtenderObject, so this returns the fixed root prefix.
	 */
	public String getPrefix() {
		return CFG;
	}

	public AxesDefaults getAxesDefaults() {
		return axesDefaults;
	}

	public void setAxesDefaults(AxesDefaults axesDefaults) {
		this.axesDefaults = axesDefaults;
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}
	
	public Optional<String>  getSeriesColors() {
		return seriesColors;
	}

	public void setSeriesColors(Optional<String>  seriesColors) {
		this.seriesColors = seriesColors;
	}

	public SeriesDefaults getSeriesDefaults() {
		return seriesDefaults;
	}

	public void setSeriesDefaults(SeriesDefaults seriesDefaults) {
		this.seriesDefaults = seriesDefaults;
	}

	public Optional<String> getHeight() {
		return height;
	}

	public void setHeight(Optional<String> height) {
		this.height = height;
	}

	public Axes getAxes() {
		return axes;
	}

	public void setAxes(Axes axes) {
		this.axes = axes;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public Title getTitle() {
		return this.title;
	}	
}
