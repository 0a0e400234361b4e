/*
 * Builds PrimeFaces chart models for Graph components, maps graph types to chart type strings and
 * visualization names, and turns chart clicks into dynamism executions. chartModelOf picks a
 * builder by the main graph type, and the builder fills series from GraphHelper and applies the
 * extender name and, for cartesian charts, label angle, sorting and y-axis mapping. The model is
 * cached in the graph's user data, so later calls reuse it. Clicks reach the graph's click,
 * Dblclick, *ALL and defaultevent dynamisms from a PrimeFaces itemSelect or from request
 * parameters naming key, row, column and date. CDI observers for removal, data update and view
 * update run a client script that stops the reload interval of reloading graphs.
 */
package com.telbetix.comp.graph;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.graph.dao.GraphDAO;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.ComponentRemovedEvent;
import com.telbetix.event.MessageEvent;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.util.TelbetixToJavascriptUtils;
import com.telbetix.webui.ComponentRemoved;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphType;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;
import org.primefaces.component.chart.Chart;
import org.primefaces.context.RequestContext;
import org.primefaces.event.ItemSelectEvent;
import org.primefaces.model.chart.Axis;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.BubbleChartModel;
import org.primefaces.model.chart.BubbleChartSeries;
import org.primefaces.model.chart.CartesianChartModel;
import org.primefaces.model.chart.CategoryAxis;
import org.primefaces.model.chart.ChartModel;
import org.primefaces.model.chart.ChartSeries;
import org.primefaces.model.chart.HorizontalBarChartModel;
import org.primefaces.model.chart.LineChartModel;
import org.primefaces.model.chart.LineChartSeries;
import org.primefaces.model.chart.OhlcChartModel;
import org.primefaces.model.chart.OhlcChartSeries;
import org.primefaces.model.chart.PieChartModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for a graph component.
 */
@Model
public class GraphController extends ComponentController {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphController.class);
    /**
     * String values returned by chartTypeOf; AREA shares the line value, and HBAR, VBAR and
     * unknown types share the bar value.
     */
    private static final String BAR_CHART_TYPE = "bar";
    private static final String PIE_CHART_TYPE = "pie";
    private static final String LINE_CHART_TYPE = "line";
    private static final String BUBBLE_CHART_TYPE = "bubble";
    private static final String OHLC_CHART_TYPE = "ohlc";

    /**
     * CDI event source, only read and written in the shown code through the package-private
     * accessor pair at the end of the class.
     */
    @Inject private Event<MessageEvent> messageEventEmitter;
    @Inject private GraphDAO graphDAO;

    /**
     * Its offline flag is copied onto each graph every time chartModelOf runs, even when the model
     * is already cached.
     */
    @Inject
    private WebUPConfig webUpConfig;

    /**
     * Tilts X-axis tick labels by the graph's label angle, e.g. "45" gives 45-degree ticks; an
     * empty or null angle leaves the axis alone, and text that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void addLabelRotationOnCartesianAxis(final ChartModel m, final Graph g) {
        final String labelAngle = g.getLabelAngle();
        if (null != labelAngle && !labelAngle.isEmpty()) {
            final Axis xAxis = ((CartesianChartModel) m).getAxis(AxisType.X);
            xAxis.setTickAngle(Integer.valueOf(labelAngle));
        }
    }

    /**
     * Reorders categories by the sort attribute, which sortByComparator reads as ascending for
     * exactly "ASC" and descending for any other non-empty value. Example: first series {a:3, b:1}
     * with "ASC" becomes {b:1, a:3}, and a second series {a:10, c:5} becomes {b:null, a:10}.
     * Categories missing from the first series are dropped from the others, and an empty series
     * list makes get(0) throw.
     */
    private void addOrderByCartesianSeries(final ChartModel m, final Graph g) {
        final String sortAttr = g.getSort();
        if (null != sortAttr && !sortAttr.isEmpty()) {
            final List<ChartSeries> series = ((CartesianChartModel) m).getSeries();
            // The first series is sorted by value and the others follow its categories; the sort
            // value must not be null.
            final Map<Object, Number> sorted = sortByComparator(series.get(0).getData(), sortAttr);
            series.get(0).setData(sorted);
            for (final ChartSeries other : series.subList(1, series.size())) {
                final Map<Object, Number> data = new LinkedHashMap<>();
                sorted.keySet().forEach(k -> data.put(k, other.getData().get(k)));
                other.setData(data);
            }
        }
    }

    /**
     * Cartesian-only tweaks applied in a fixed order: label angle, category sort, then y-axis
     * assignment; pie and bubble models never pass through here.
     */
    private void applyCartesianSetups(final CartesianChartModel m, final Graph g) {
        addLabelRotationOnCartesianAxis(m, g);
        addOrderByCartesianSeries(m, g);
        setMultipleAxes(m, g);
    }

    /**
     * Sets the extender function name to the graph key plus "_extender", e.g. key G1 gives
     * G1_extender.
     */
    private void applyGeneralSetups(final ChartModel m, final Graph g) {
        m.setExtender(g.getKey() + "_extender");
    }

    /**
     * Returns the model cached in the graph's user data and builds one only when that is null, so
     * a rebuild needs the user data cleared first. LINE and AREA share the line builder, OHLC and
     * CANDLESTICK share the OHLC builder, and any type without a case gets a horizontal bar model.
     */
    public ChartModel chartModelOf(final Graph g) {
        g.setManageAsOffline(webUpConfig.isOfflineMode());
        ChartModel cm = (ChartModel) g.getUserData();
        if (null == cm) {
            switch (g.getMainGraphType()) {
                case PIE:
                    cm = createPieChartModel(g);
                    break;
                case HBAR:
                    cm = createHorizontalBarChartModel(g);
                    break;
                case VBAR:
                    cm = createVerticalBarChartModel(g);
                    break;
                case LINE:
                    cm = createLineChartModel(g);
                    break;
                case AREA:
                    cm = createLineChartModel(g);
                    break;
                case BUBBLE:
                    cm = createBubbleChartModel(g);
                    break;
                case OHLC:
                case CANDLESTICK:
                    cm = createOhlcChartModel(g);
                    break;
                default:
                    cm = createHorizontalBarChartModel(g);
                    break;
            }
            g.setUserData(cm);
        }

        return cm;
    }

    /**
     * Maps a graph type to one of the chart type strings; for example AREA gives "line",
     * CANDLESTICK gives "ohlc", and VBAR falls to the default "bar".
     */
    public String chartTypeOf(final GraphType t) {
        String v;
        switch (t) {
            case PIE:
                v = PIE_CHART_TYPE;
                break;
            case HBAR:
                v = BAR_CHART_TYPE;
                break;
            case LINE:
                v = LINE_CHART_TYPE;
                break;
            case AREA:
                v = LINE_CHART_TYPE;
                break;
            case BUBBLE:
                v = BUBBLE_CHART_TYPE;
                break;
            case OHLC:
            case CANDLESTICK:
                v = OHLC_CHART_TYPE;
                break;
            default:
                v = BAR_CHART_TYPE;
                break;
        }

        return v;
    }

    /**
     * Needs at least three series columns. Each data row then becomes one bubble labelled by the
     * code in the first axis column, with x, y and radius parsed as integers from the first three
     * series columns; a decimal such as "2.5" makes parseInt throw. With fewer columns, or none,
     * the model holds a single empty bubble series.
     */
    private BubbleChartModel createBubbleChartModel(final Graph g) {
        final BubbleChartModel m = new BubbleChartModel();
        final List<Column> axes = g.getAxes();
        final List<Column> series = GraphHelper.seriesColumnsOf(g);
        final TelbetixTable st = g.getData();
        if ((null != series) && series.size() > 2) {
            for (final Row row : st.getRows()) {
                final TelbetixObject key = row.get(axes.get(0).getCode()).getTelbetixObject();
                final BubbleChartSeries bs =
                        new BubbleChartSeries(
                                key.getCodice(),
                                Integer.parseInt(row.get(series.get(0).getCode()).getTelbetixObject().getCodice()),
                                Integer.parseInt(row.get(series.get(1).getCode()).getTelbetixObject().getCodice()),
                                Integer.parseInt(row.get(series.get(2).getCode()).getTelbetixObject().getCodice()));
                m.add(bs);
            }
        } else {
            final BubbleChartSeries bs = new BubbleChartSeries();
            m.add(bs);
        }

        applyGeneralSetups(m, g);

        return m;
    }

    // computes the model for horizontal bar chart
    private HorizontalBarChartModel createHorizontalBarChartModel(final Graph g) {
        final HorizontalBarChartModel m = new HorizontalBarChartModel();
        final List<ChartSeries> extractedSeries = GraphHelper.extractSeries(g);
        if (null != extractedSeries) {
            for (final ChartSeries s : extractedSeries) {
                m.addSeries(s);
            }
        }
        applyGeneralSetups(m, g);
        applyCartesianSetups(m, g);
        return m;
    }

    /**
     * Copies each extracted series into a LineChartSeries, keeping only its data and label, so the
     * marker setting can be applied per series.
     */
    private LineChartModel createLineChartModel(final Graph g) {
        final LineChartModel m = new LineChartModel();
        final List<ChartSeries> extractedSeries = GraphHelper.extractSeries(g);
        if (null != extractedSeries) {
            for (final ChartSeries s : extractedSeries) {
                final LineChartSeries ls = new LineChartSeries();
                ls.setData(s.getData());
                ls.setLabel(s.getLabel());
                setMarksToLineChart(ls, g);
                m.addSeries(ls);
            }
        }

        // Without a time or date axis the X axis is replaced by a category axis so the keys are
        // shown as labels rather than plotted as numbers.
        if (!g.hasTimeOrDateAxis()) {
            m.getAxes().put(AxisType.X, new CategoryAxis());
        }

        applyGeneralSetups(m, g);
        applyCartesianSetups(m, g);

        return m;
    }

    /**
     * Needs at least four series columns, read in order as the open, high, low and close prices of
     * each row and parsed as doubles. Otherwise the model holds one placeholder point at position
     * 0 with all prices 0.
     */
    private OhlcChartModel createOhlcChartModel(final Graph g) {
        final OhlcChartModel m = new OhlcChartModel();
        final List<Column> axes = g.getAxes();
        final List<Column> series = GraphHelper.seriesColumnsOf(g);
        final TelbetixTable st = g.getData();
        // Shared across all rows, so only non-numeric axis codes advance it.
        int index = 1;
        if ((null != series) && series.size() > 3) {
            for (final Row row : st.getRows()) {
                final TelbetixObject key = row.get(axes.get(0).getCode()).getTelbetixObject();
                Object value;
                // An axis code that is not a number is replaced by a running position that starts
                // at 1, while numeric codes are kept as numbers. For example, codes "A", "5", "B"
                // become 1, 5, 2.
                if (!NumberUtils.isCreatable(key.getCodice())) {
                    value = index++;
                } else {
                    value = NumberUtils.createNumber(key.getCodice());
                }
                final OhlcChartSeries bs =
                        new OhlcChartSeries(
                                value,
                                Double.parseDouble(row.get(series.get(0).getCode()).getTelbetixObject().getCodice()),
                                Double.parseDouble(row.get(series.get(1).getCode()).getTelbetixObject().getCodice()),
                                Double.parseDouble(row.get(series.get(2).getCode()).getTelbetixObject().getCodice()),
                                Double.parseDouble(row.get(series.get(3).getCode()).getTelbetixObject().getCodice()));
                m.add(bs);
            }
        } else {
            final OhlcChartSeries bs = new OhlcChartSeries();
            bs.setClose(0d);
            bs.setHigh(0d);
            bs.setLow(0d);
            bs.setValue(0);
            bs.setOpen(0d);
            m.add(bs);
        }

        applyGeneralSetups(m, g);
        applyCartesianSetups(m, g);

        return m;
    }

    private PieChartModel createPieChartModel(final Graph g) {
        final PieChartModel m = new PieChartModel();
        final List<ChartSeries> series = GraphHelper.extractSeries(g);
        // A pie uses only the first extracted series, and with none the model is left empty. Keys are
        // turned into strings, and two keys with the same text (Integer 1 and "1") make toMap
        // throw IllegalStateException. The result is a HashMap, so slice order need not follow the
        // series order.
        if (null != series && !series.isEmpty()) {
            m.setData(
                    series.iterator().next().getData().entrySet().stream().collect(
                            Collectors.toMap(
                                    e -> e.getKey().toString(),
                                    e -> e.getValue())));
        }

        applyGeneralSetups(m, g);

        return m;
    }

    /**
     * Same filling as the horizontal bar, with the cartesian setups run before the extender name;
     * the two steps set separate properties.
     */
    private BarChartModel createVerticalBarChartModel(final Graph g) {
        final BarChartModel m = new BarChartModel();
        final List<ChartSeries> extractedSeries = GraphHelper.extractSeries(g);
        if (null != extractedSeries) {
            for (final ChartSeries s : extractedSeries) {
                m.addSeries(s);
            }
        }
        applyCartesianSetups(m, g);
        applyGeneralSetups(m, g);
        return m;
    }

    /**
     * Builds and caches the model before delegating, so the graph's user data is set when
     * ChartExtenderBuilder receives the graph.
     */
    public String extender(final Graph g) {
        chartModelOf(g);
        return ChartExtenderBuilder.addExtender(g);
    }

    /**
     * Maps a clicked item index to the category key of the model: the bubble's label, the pie key
     * at that position in map iteration order, or the key at that position in the series at
     * serieIndex. OHLC models resolve to null, as does an index past the last entry. Bubble and
     * OHLC models are PrimeFaces cartesian models, so their checks must come before the cartesian
     * branch. Example: keys Jan, Feb, Mar with objectIndex 2 give "Mar"; a key that is not a
     * String makes the cast throw ClassCastException.
     */
    private String getObjectCode(final int objectIndex, final int serieIndex, final ChartModel model) {
        String key = null;
        int index = 0;
        if (model instanceof BubbleChartModel) {
            final BubbleChartSeries series = ((BubbleChartModel) model).getData().get(objectIndex);
            key = series.getLabel();
        } else if (model instanceof OhlcChartModel) {
            // no object code is resolved for ohlc charts
        } else if (model instanceof PieChartModel) {
            final Map<String, Number> values = ((PieChartModel) model).getData();
            for (final Map.Entry<String, Number> e : values.entrySet()) {
                if (index == objectIndex) {
                    key = e.getKey();
                    break;
                }
                index++;
            }
        } else if (model instanceof CartesianChartModel) {
            final ChartSeries serie = ((CartesianChartModel) model).getSeries().get(serieIndex);
            final Map<Object, Number> values = serie.getData();
            for (final Map.Entry<Object, Number> e : values.entrySet()) {
                if (index == objectIndex) {
                    key = (String) e.getKey();
                    e.getKey();
                    break;
                }
                index++;
            }
        }

        return key;
    }

    /**
     * Returns a visualization name per main graph type; VBAR and unknown types give "ColumnChart",
     * and OHLC and CANDLESTICK both give "CandlestickChart".
     */
    public String getGraphVisualization(final Graph g) {
        String v;
        switch (g.getMainGraphType()) {
            case PIE:
                v = "PieChart";
                break;
            case HBAR:
                v = "BarChart";
                break;
            case LINE:
                v = "LineChart";
                break;
            case AREA:
                v = "AreaChart";
                break;
            case BUBBLE:
                v = "BubbleChart";
                break;
            case OHLC:
            case CANDLESTICK:
                v = "CandlestickChart";
                break;
            default:
                v = "ColumnChart";
                break;
        }
        return v;
    }

    private void setMarksToLineChart(final LineChartSeries series, final Graph g) {
        // Markers are hidden only when showMarks is explicitly false; a null value counts as true.
        if (!Optional.ofNullable(g.getShowMarks()).orElse(Boolean.TRUE)) {
            series.setShowMarker(false);
        }
    }

    /**
     * Reads a pipe-separated list with one entry per series position, e.g. "A|B". Each entry is
     * resolved to an axis index: index 0 keeps the default Y axis, and index n above 0 moves that
     * series to axis Y(n+1), so index 1 gives Y2. There must be at least as many series as
     * entries, or get(i) throws.
     */
    private void setMultipleAxes(final CartesianChartModel m, final Graph g) {
        final String yAxes = g.getYAxes();
        if (null != yAxes && !yAxes.isEmpty()) {
            final List<Column> gSeries = g.getSeriesColumns();
            final String[] strs = yAxes.split("\\|");
            for (int i = 0; strs.length > i; i++) {
                final int currentAxis = getVAxesIndex(strs[i], gSeries);
                if (currentAxis > 0 )
                    m.getSeries().get(i).setYaxis(AxisType.valueOf("Y" + (currentAxis + 1)));
            }
        }
    }

    private static int getVAxesIndex(final String axes, final List<Column> series) {
        return Graph.getVAxesIndex(axes, series);
    }

    /**
     * Sorts entries by their double value with a stable sort, so ties keep their original order.
     * Example: {a:2, b:5, c:2} with a descending order gives b, a, c. A null order returns the
     * same map instance unsorted, and a null value makes the comparator throw
     * NullPointerException.
     */
    private Map<Object, Number> sortByComparator(final Map<Object, Number> unsortMap, final String order) {

        final List<Map.Entry<Object, Number>> list = new LinkedList<>(unsortMap.entrySet());
        // Sorting the list based on values
        Map<Object, Number> sortedMap = new LinkedHashMap<>();

        if (order != null) {
            Collections.sort(list, (o1, o2) -> {
                if ("ASC".equals(order)) {
                    return Double.valueOf(o1.getValue().doubleValue()).compareTo(
                            Double.valueOf(o2.getValue().doubleValue()));
                }
                return Double.valueOf(o2.getValue().doubleValue()).compareTo(
                        Double.valueOf(o1.getValue().doubleValue()));

            });

            for (final Map.Entry<Object, Number> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        } else {
            sortedMap = unsortMap;
        }

        return sortedMap;
    }

    /**
     * @param g graph
     * @param so clicked value of TELBETIX Object of axis
     */
    void dynamism(final Graph g, final TelbetixObject so) {
        // Gathers the graph's dynamisms for four event names in this order and runs each with the
        // clicked axis object as its implicit variables.
        List<Dynamism> dyns = g.getDynamisms("click");
        dyns.addAll(g.getDynamisms("Dblclick"));
        dyns.addAll(g.getDynamisms("*ALL"));
        dyns.addAll(g.getDynamisms("defaultevent"));

        dyns.forEach(d -> executeDinamism(d, so));
    }

    private void executeDinamism(final Dynamism dynamism, final TelbetixObject telbetixObject) {
        // Implicit variables must be set before execute so that the dynamism sees the clicked
        // object.
        dynamism.implicitVariables(telbetixObject);

        getDynamismManager().execute(dynamism);
    }

    /**
     * Handles the PrimeFaces item-select event for a graph stored in the component's "graph"
     * attribute. The clicked key is resolved from the model, then the first object in the first
     * axis column whose code equals that key triggers the dynamisms. A null key, as for OHLC
     * charts, matches nothing, so no dynamism runs.
     */
    public void itemSelect(final ItemSelectEvent event) {
        final ChartModel model = ((Chart) event.getSource()).getModel();

        final Graph selectedGraph = (Graph) event.getComponent().getAttributes().get("graph");
        if (null != selectedGraph) {
            final String code = getObjectCode(event.getItemIndex(), event.getSeriesIndex(), model);

            final List<Column> axes = selectedGraph.getAxes();
            final String axisCode = axes.get(0).getCode();
            final List<TelbetixObject> objs = selectedGraph.getData().getColumnValues(axisCode);
            objs.stream().filter(so -> so.getCodice().equals(code)).findFirst().ifPresent(
                    so -> dynamism(selectedGraph, so));
        }
    }

    public String getJSON(final Graph g) {
        return TelbetixGraphBuilder.getJSON(g);
    }

    public void graphUpdate(@Observes @DataUpdate final Graph g) {

    }

    /**
     * Reads key, row, column and date from the request parameters; absent parameters are passed on
     * as null.
     */
    public void googleChartItemSelect() {
        final FacesContext context = FacesContext.getCurrentInstance();
        final Map<String, String> parameters =
                context.getExternalContext().getRequestParameterMap();
        final String key = parameters.get("key");
        final String row = parameters.get("row");
        final String col = parameters.get("column");
        final String datep = parameters.get("date");

        googleChartItemSelect(key, row, col, datep);
    }

    /**
     * Turns a chart column number into a series code, using the first series when no column is
     * given. Example: column "3" with marks shown becomes 2 after the first decrement and 1 after
     * the second, so series 1 is used; column "1" becomes 0 and is not decremented again. A null
     * key does nothing.
     */
    public void googleChartItemSelect(final String key, final String row, final String col, final String datep) {
        if (key != null) {
            final Graph g = (Graph) getComponentManager().getIdentifiableComponentByKey(key);
            final List<Column> series = g.getSeriesColumns();
            String serie = null;
            if (col == null) {
                serie = series.get(0).getCode();
            } else {
                int col_index = Integer.parseInt(col);
                // Google chart ha il primo valore vuoto
                if (col_index > 0) {
                    col_index--;
                }
                // Se i marker sono attivi il colonnare restituisce un indice
                // sfasato poiche il marker occupa uno slot
                if ((col_index > 0) && Optional.ofNullable(g.getShowMarks()).orElse(Boolean.FALSE)) {
                    col_index--;
                }
                serie = series.get(col_index).getCode();
            }
            chartItemSelect(key, row, serie, datep, null, null);
        }

    }

    /**
     * Resolves a row index into the data row and the object in its first axis column, but only
     * when both the row and the column name are present; otherwise both stay null. A non-numeric
     * row index makes Integer.valueOf throw.
     */
    public void chartItemSelect(final String key, final String rowIndex, final String columnName,
                                final String datep, final String x, final String y) {
        if (key == null) {
            return;
        }

        final Graph g = (Graph) getComponentManager().getIdentifiableComponentByKey(key);
        Row selectedRow = null;
        TelbetixObject so = null;
        final String serie = columnName;
        if (rowIndex != null && columnName != null) {
            final int row_index = Integer.valueOf(rowIndex).intValue();
            selectedRow = g.getData().getRows().get(row_index);
            so = selectedRow.get(g.getAxes().get(0).getCode()).getTelbetixObject();
        }

        chartItemSelect(key, serie, so, selectedRow, datep, x, y);
    }

    /**
     * Converts the date parameter from epoch milliseconds to a local date in the system default
     * zone. Each dynamism then receives only the non-null values among the axis object, the row,
     * "Serie", "*CAL.DAT", "x" and "y" as implicit variables before it is executed.
     */
    public void chartItemSelect(final String key, final String serie, final TelbetixObject so, final Row selectedRow,
                                final String datep, final String x, final String y) {
        if (key == null) {
            return;
        }
        TelbetixObject date;
        if (datep != null) {
            final LocalDate ld =
                    new Date(Long.valueOf(datep).longValue()).toInstant().atZone(ZoneId.systemDefault())
                            .toLocalDate();
            date = new TelbetixObject(ld);
        } else {
            date = null;
        }
        final Graph g = (Graph) getComponentManager().getIdentifiableComponentByKey(key);
        final List<Dynamism> dyns = g.getDynamisms("click");
        dyns.addAll(g.getDynamisms("Dblclick"));
        dyns.addAll(g.getDynamisms("*ALL"));
        dyns.addAll(g.getDynamisms("defaultevent"));

        for (final Dynamism d : dyns) {
            if (so != null) {
                d.implicitVariables(so);
            }
            if (selectedRow != null) {
                d.implicitVariables(selectedRow);
            }
            if (serie != null) {
                d.getImplicitVariables().put("Serie", serie);
            }
            if (date != null) {
                d.getImplicitVariables().put("*CAL.DAT", date.getCodice());
            }
            if (x != null) {
                d.getImplicitVariables().put("x", x);
            }
            if (y != null) {
                d.getImplicitVariables().put("y", y);
            }
            getDynamismManager().execute(d);
        }
    }

    /**
     * Shows the button only when the graph has data and at least one of Excel export, PDF export,
     * exportable or printable is enabled; for example, data with only printable set still shows
     * it.
     */
    public boolean showExportButton(final Graph g) {
        return !(g.getData() == null || (!g.showExportToExcel()
                && !g.showExportToPdf() && !g.isExportable() && !g.isPrintable()));

    }

    /**
     * Reloads the graph's data through the DAO. Rows are extracted for the series columns, and
     * each row string is placed as-is, comma-joined, inside the array literal of a
     * replaceChartRows call that runs on the client.
     */
    public void onGraphReload(final Graph g) {
        if (g != null) {
            graphDAO.load(g, g.getWebup());
            final List<String> rowsList = TelbetixToJavascriptUtils.extractRows(g, g.getSeriesColumns());
            final String rows = rowsList.stream().collect(Collectors.joining(","));
            final StringBuilder exec = new StringBuilder();
            exec.append("replaceChartRows('").
                    append(g.getKey()).
                    append("', [").
                    append(rows).
                    append("]);");
            RequestContext.getCurrentInstance().execute(exec.toString());
        }
    }

    public void onGraphRemoved(@Observes @ComponentRemoved final ComponentRemovedEvent ev) {
        TelbetixUIComponent comp = ev.getCompRef();
        // The instanceof test also rejects null, and only Graph components can have a reload
        // interval to stop.
        if (comp != null && comp instanceof Graph) {
            Graph g = (Graph) comp;
            checkClearInterval(g);
        }
    }

    public void onGraphDataUpdate(@Observes @DataUpdate final Graph g) {
        checkClearInterval(g);
    }

    public void onGraphViewUpdate(@Observes @ViewUpdate final Graph g) {
        checkClearInterval(g);
    }

    /**
     * Only graphs with reload enabled have their interval stopped; key G1, for example, runs
     * onChartRemove('G1', chartInterval_G1); on the client.
     */
    private void checkClearInterval(final Graph g) {
        if (g.isReload()) {
            LOGGER.debug("stopping interval for: {}", g);
            RequestContext.getCurrentInstance()
                    .execute("onChartRemove('" + g.getKey() + "', chartInterval_" + g.getKey() + ");");

        }
    }

    Event<MessageEvent> getMessageEventEmitter() {
        return messageEventEmitter;
    }

    void setMessageEventEmitter(final Event<MessageEvent> messageEventEmitter) {
        this.messageEventEmitter = messageEventEmitter;
    }
}
