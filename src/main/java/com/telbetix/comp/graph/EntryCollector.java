/*
 * Folds table rows into PrimeFaces chart series, one series per series column, for use with
 * Stream.collect. The supplier creates the empty series in series-column order. The accumulator
 * computes each row's x-axis label and adds each series column's value into the series at the same
 * position, either summing values or counting rows. The setters for series columns, axis columns,
 * column types and graph must be called before collecting, because the lambdas read these fields
 * only when they run.
 */
package com.telbetix.comp.graph;

import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphType;
import it.zenviro.comp.graph.GraphUtil;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.primefaces.model.chart.BarChartSeries;
import org.primefaces.model.chart.ChartSeries;
import org.primefaces.model.chart.LineChartSeries;

public class EntryCollector implements Collector<Row, List<ChartSeries>, List<ChartSeries>> {

	/**
	 * CNT counts the rows that share a label and ignores their values; SUM adds the values.
	 */
	public enum GroupOp {
		CNT, SUM;
	}

	private List<Column> axisColumns;
	private List<Column> seriesColumns;
	private GroupOp operation;
	private Map<String, GraphType> columnTypeMap;
	private Graph graph;

	/**
	 * A null operation defaults to SUM.
	 */
	public EntryCollector(GroupOp op) {
		if (op == null)
			setOperation(GroupOp.SUM);
		else
			setOperation(op);
	}

	@Override
	public Supplier<List<ChartSeries>> supplier() {
		return () -> getSeriesColumns().stream().map(v -> {
			GraphType columnType = getColumnTypeMap().get(v.getCode());
			ChartSeries o;
			// Every series column code must be a key in columnTypeMap. A missing key gives null,
			// and switching on null throws NullPointerException. LINE and AREA map to line series,
			// HBAR and VBAR to bar series, and all other types to plain series.
			switch (columnType) {
			case LINE:
				o = new LineChartSeries();
				break;
			case AREA:
				o = new LineChartSeries();
				break;
			case HBAR:
				o = new BarChartSeries();
				break;
			case VBAR:
				o = new BarChartSeries();
				break;
			case BUBBLE:
				o = new ChartSeries();
				break;
			case CANDLESTICK:
				o = new ChartSeries();
				break;
			case OHLC:
				o = new ChartSeries();
				break;
			case PIE:
				o = new ChartSeries();
				break;
			case UNK:
				o = new ChartSeries();
				break;
			default:
				o = new ChartSeries();
			}
			// The label is the column text, falling back to the column code when the text is null.
			if (v.getText() != null) {
				o.setLabel(v.getText());
			} else {
				o.setLabel(v.getCode());
			}
			return o;
		}).collect(Collectors.toList());
	}

	/**
	 * Yields each series' data map in list order, so the nth call to next() pairs with the nth
	 * series column.
	 */
	private static Iterator<Map<Object, Number>> dataIterator(List<ChartSeries> cs) {
		return cs.stream().map(s -> s.getData())
				.collect(Collectors.toList()).iterator();
	}

	/**
	 * Adds the value of each series column of a row to the matching series, under the row's label
	 */
	@Override
	public BiConsumer<List<ChartSeries>, Row> accumulator() {

		return (chartSeries, row) -> {
			// A fresh iterator is created for every row, so position matching restarts at the
			// first series.
			Iterator<Map<Object, Number>> dataIterator = dataIterator(chartSeries);
			Object k = buildLabel(row);
			getSeriesColumns().stream().map(sc -> row.get(sc.getCode()).getTelbetixObject().asNumber())
					.forEach(value -> addValue(dataIterator, k, value));
		};

	}

	Object buildLabel(Row row) {
		Object temp;
		// When date and time sit on separate axes, the label joins both values. Otherwise it is
		// the formatted value of the first axis column, so axisColumns must not be empty.
		if (graph.hasTimelineOnMultipleAxes()) {
			TelbetixObject dateAxisObj = GraphUtil.getObjectFromRow(graph, row, SetupFieldType.EXA_DATE_AXIS);
			TelbetixObject timeAxisObj = GraphUtil.getObjectFromRow(graph, row, SetupFieldType.EXA_TIME_AXIS);
			temp = GraphUtil.generateDateTimeString(dateAxisObj, timeAxisObj);
		} else {
			TelbetixObject axisObj = row.get(getAxisColumns().get(0).getCode()).getTelbetixObject();
			temp = GraphUtil.getFormattedFromObject(axisObj);
		}
		return temp;
	}

	private void addValue(Iterator<Map<Object, Number>> dataIterator, Object k, BigDecimal v) {
		Map<Object, Number> data = dataIterator.next();
		BigDecimal newValue;
		if (GroupOp.CNT.equals(getOperation())) {
			// With CNT, label "Jan" seen on two rows ends at 2. With SUM, values 5 and 3 under
			// "Jan" end at 8. The cast assumes the map holds only BigDecimal values put here.
			newValue = data.containsKey(k) ? ((BigDecimal) data.get(k)).add(BigDecimal.ONE) : BigDecimal.ONE;
		} else {
			newValue = data.containsKey(k) ? v.add((BigDecimal) data.get(k)) : v;
		}
		data.put(k, newValue);
	}

	/**
	 * Aggregates one list of ChartSeries to another
	 */
	@Override
	public BinaryOperator<List<ChartSeries>> combiner() {
		return (t, u) -> {
			// Appends u's series after t's and returns t, modifying t in place.
			t.addAll(u);
			return t;
		};
	}

	@Override
	public Function<List<ChartSeries>, List<ChartSeries>> finisher() {
		return (t) -> t;
	}

	@Override
	public Set<Collector.Characteristics> characteristics() {
		Set<Collector.Characteristics> set = new HashSet<>();
		// IDENTITY_FINISH lets the stream skip the finisher and return the accumulated list as the
		// result.
		set.add(Collector.Characteristics.IDENTITY_FINISH);
		return set;
	}

	public List<Column> getAxisColumns() {
		return axisColumns;
	}

	public void setAxisColumns(List<Column> axisColumns) {
		this.axisColumns = axisColumns;
	}

	public List<Column> getSeriesColumns() {
		return seriesColumns;
	}

	public void setSeriesColumns(List<Column> seriesColumns) {
		this.seriesColumns = seriesColumns;
	}

	private GroupOp getOperation() {
		return operation;
	}

	private void setOperation(GroupOp operation) {
		this.operation = operation;
	}

	public Map<String, GraphType> getColumnTypeMap() {
		return columnTypeMap;
	}

	public void setColumnTypeMap(Map<String, GraphType> columnTypeMap) {
		this.columnTypeMap = columnTypeMap;
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph g) {
		this.graph = g;
	}

}
