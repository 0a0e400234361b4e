package it.zenviro.comp.graph;

import com.telbetix.comp.graph.EntryCollector;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.primefaces.model.chart.ChartSeries;

/**
 * A chart: the rows of its FUN's table drawn as series (the series columns) over the values of
 * its axis column, with the kinds and options its setup gives (see stubs/provider/README.md).
 */
public class Graph extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private boolean manageAsOffline;

	private String xMax;

	private String xMin;

	public Graph(String key) {
		super(key);
	}

	/** Takes the table, each row numbered in a cell ID (from 1), and forgets the chart built before. */
	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		setUserData(null);
		// putIfAbsent keeps an ID cell a row already has; only rows without one get their row id
		// as an NR object.
		if (data instanceof TelbetixTable) {
			((TelbetixTable) data).getRows().forEach(r -> r.putIfAbsent("ID", new Cell(new TelbetixObject("NR", "", r.getRowId()))));
		}
	}

	public TelbetixTable getData() {
		// A data structure that is not a table makes this cast throw ClassCastException.
		return (TelbetixTable) getTelbetixDataStructure();
	}

	private List<Column> columns(String attribute) {
		if (getData() == null) {
			return new ArrayList<>();
		}
		// Codes that name no column of the table are dropped, so "A|B" with no column B gives only
		// A.
		return codes(attribute).stream().map(getData()::getColumnByName).filter(c -> c != null).collect(Collectors.toList());
	}

	private List<String> codes(String attribute) {
		// Parts are not trimmed: "A | B" looks up "A " and " B". A blank attribute gives no codes.
		String value = attr(attribute).trim();
		return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split("\\|"));
	}

	/** The axis columns (Axis); by default the first column that is not a number, else the first. */
	public List<Column> getAxes() {
		List<Column> axes = columns("Axis");
		if (axes.isEmpty() && getData() != null && getData().getColumnCount() > 0) {
			// Only one axis by default: the first column that is not a number, or column 0 when
			// every column is a number.
			axes.add(getData().getColumns().stream().filter(c -> !c.isNumber()).findFirst().orElse(getData().getColumn(0)));
		}
		return axes;
	}

	/** The series columns (Series); by default the number columns that are not axes. */
	public List<Column> getSeriesColumns() {
		List<Column> series = columns("Series");
		if (series.isEmpty() && getData() != null) {
			// A number column chosen as axis is not drawn as a series; with no other number
			// columns the list stays empty.
			List<Column> axes = getAxes();
			getData().getColumns().stream().filter(c -> c.isNumber() && !axes.contains(c)).forEach(series::add);
		}
		return series;
	}

	/** The kinds (Types, separated by |); VBAR by default. */
	public List<GraphType> getGraphTypes() {
		List<String> names = codes("Types");
		// Unknown names become UNK instead of failing. The list always has at least one kind, even
		// for "|", whose split gives no parts.
		return names.isEmpty() ? Collections.singletonList(GraphType.VBAR) : names.stream().map(GraphType::of).collect(Collectors.toList());
	}

	public GraphType getMainGraphType() {
		// getGraphTypes never returns an empty list, so index 0 always exists.
		return getGraphTypes().get(0);
	}

	/**
	 * A series for each series column: its values by the code of the row's axis object (a date as
	 * yyyy-MM-dd); with GroupData, the rows of equal axis objects summed (or counted, GroupOp CNT).
	 */
	public List<GraphChartSeries> extractSeries() {
		List<Column> series = getSeriesColumns();
		List<GraphChartSeries> out = new ArrayList<>();
		if (getData() == null) {
			return out;
		}
		if (isGroupData()) {
			// GroupOp must be a constant name of EntryCollector.GroupOp, else valueOf throws
			// IllegalArgumentException; an empty GroupOp passes null.
			EntryCollector collector = new EntryCollector(attr("GroupOp").isEmpty() ? null : EntryCollector.GroupOp.valueOf(attr("GroupOp")));
			collector.setGraph(this);
			collector.setAxisColumns(getAxes());
			collector.setSeriesColumns(series);
			collector.setColumnTypeMap(columnTypes(series));
			List<ChartSeries> grouped = getData().getRows().stream().collect(collector);
			// The grouped series are paired with the series columns by position, so one is
			// expected for each column, in the same order.
			for (int i = 0; i < series.size(); i++) {
				out.add(new GraphChartSeries(series.get(i).getCode(), grouped.get(i).getLabel(), grouped.get(i).getData()));
			}
			return out;
		}
		// Only the first axis column is used when the data is not grouped.
		String axis = getAxes().isEmpty() ? null : getAxes().get(0).getCode();
		for (Column c : series) {
			// LinkedHashMap keeps the values in the order of the rows.
			Map<Object, Number> data = new LinkedHashMap<>();
			for (Row row : getData().getRows()) {
				TelbetixObject x = row.get(axis) == null ? new TelbetixObject() : row.get(axis).getTelbetixObject();
				// A date becomes "yyyy-MM-dd" with no time, and a missing value cell counts as 0.
				// Rows with the same axis key overwrite each other: the last row wins.
				data.put(x.isDate() ? GraphUtil.generateDateTimeString(x, null) : x.getCodice(),
						row.get(c.getCode()) == null ? 0 : row.get(c.getCode()).getTelbetixObject().asNumber());
			}
			// The label falls back to the column code when the column has no text.
			out.add(new GraphChartSeries(c.getCode(), c.getText().isEmpty() ? c.getCode() : c.getText(), data));
		}
		return out;
	}

	/** The kind of each series column: the kinds by position, or the last kind for all. */
	private Map<String, GraphType> columnTypes(List<Column> series) {
		List<GraphType> types = getGraphTypes();
		Map<String, GraphType> map = new HashMap<>();
		for (int i = 0; i < series.size(); i++) {
			// With Types "LINE|VBAR" and two series they get LINE and VBAR; with three series all
			// three get VBAR, the last kind.
			map.put(series.get(i).getCode(), types.size() == series.size() ? types.get(i) : types.get(types.size() - 1));
		}
		return map;
	}

	/**
	 * The vertical axis of a series, by an entry of YAxes: the position of the series column that
	 * entry names (0 the first axis); -1 when it names none.
	 */
	public static int getVAxesIndex(String axes, List<Column> series) {
		for (int i = 0; i < series.size(); i++) {
			// The entry is trimmed but the series codes are not. A null entry throws
			// NullPointerException.
			if (series.get(i).getCode().equals(axes.trim())) {
				return i;
			}
		}
		return -1;
	}

	public boolean activateEChart() {
		return flag("EChart");
	}

	public String getGraphTitle() {
		return getAttributeValue("GraphTitle");
	}

	public String getHeight() {
		return getAttributeValue("Height");
	}

	public String getLabelAngle() {
		return getAttributeValue("LabelAngle");
	}

	/** ASC or DESC: the first series ordered by value. */
	public String getSort() {
		return getAttributeValue("Sort");
	}

	public String getYAxes() {
		return getAttributeValue("YAxes");
	}

	public String getAxesYMin() {
		return getAttributeValue("AxesYMin");
	}

	/** Whether the points show marks; null when the setup doesn't say. */
	public Boolean getShowMarks() {
		// flag is asked only when the attribute exists, so a missing ShowMarks stays distinct from
		// "No".
		return getAttributeValue("ShowMarks") == null ? null : flag("ShowMarks");
	}

	public String getXMax() {
		return xMax;
	}

	public void setXMax(String xMax) {
		this.xMax = xMax;
	}

	public String getXMin() {
		return xMin;
	}

	public void setXMin(String xMin) {
		this.xMin = xMin;
	}

	public boolean hasLegend() {
		return flag("Legend");
	}

	/** The axis holds dates or times: a date or time column, or a DateAxis set. */
	public boolean hasTimeOrDateAxis() {
		List<Column> axes = getAxes();
		return existsAndNotEmptyAttr(SetupFieldType.EXA_DATE_AXIS)
				|| (!axes.isEmpty() && (axes.get(0).isDate() || axes.get(0).getOgg().startsWith("I1")));
	}

	/** The axis is a date column (DateAxis) and a time column (TimeAxis) together. */
	public boolean hasTimelineOnMultipleAxes() {
		return existsAndNotEmptyAttr(SetupFieldType.EXA_DATE_AXIS) && existsAndNotEmptyAttr(SetupFieldType.EXA_TIME_AXIS);
	}

	public boolean hasTrendLine() {
		return flag("TrendLine");
	}

	public boolean isStacked() {
		return flag("Stacked");
	}

	public boolean isGroupData() {
		return flag("GroupData");
	}

	public boolean isExportable() {
		return flag("Exportable");
	}

	public boolean isPrintable() {
		return flag("Printable");
	}

	/** The chart reloads its rows every Reload seconds. */
	public boolean isReload() {
		return getReloadSeconds() > 0;
	}

	public int getReloadSeconds() {
		String value = attr("Reload").trim();
		// Only plain digits count: "30" reloads every 30 seconds, while "", "-5" or "1.5" give 0.
		// Digits beyond the int range make parseInt throw NumberFormatException.
		return value.matches("\\d+") ? Integer.parseInt(value) : 0;
	}

	public boolean isManageAsOffline() {
		return manageAsOffline;
	}

	public void setManageAsOffline(boolean manageAsOffline) {
		this.manageAsOffline = manageAsOffline;
	}
}
