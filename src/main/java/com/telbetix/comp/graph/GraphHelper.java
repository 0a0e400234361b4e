/*
 * Converts a graph's own series into PrimeFaces ChartSeries. It picks the series class for each
 * series from the graph type assigned to its column, and falls back to the graph's main type when
 * a series has no matching column.
 */
package com.telbetix.comp.graph;

import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.graph.GraphChartSeries;
import it.zenviro.comp.graph.GraphType;
import it.zenviro.transformer.table.Column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.model.chart.BarChartSeries;
import org.primefaces.model.chart.ChartSeries;
import org.primefaces.model.chart.LineChartSeries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphHelper.class);
    
    public static List<ChartSeries> extractSeries(final Graph g) {
        final List<GraphChartSeries> list = g.extractSeries();
        return convert(g, list);
    }

    /**
     * Assigns the i-th graph type to the i-th series column only when the two counts match;
     * otherwise every column gets the last graph type. Example: three columns with types [LINE,
     * VBAR] all become VBAR. Columns with an empty type list make get(-1) throw.
     */
    private static List<ChartSeries> convert(Graph g, List<GraphChartSeries> listIn) {
        final List<Column> seriesColumns = g.getSeriesColumns();
        final Map<String, GraphType> columnsType = new HashMap<>();
        for (int i = 0; seriesColumns.size() > i; i++) {
            columnsType.put(seriesColumns.get(i).getCode(),
                    g.getGraphTypes().size() == seriesColumns.size() ? g.getGraphTypes().get(i) : g.getGraphTypes()
                            .get(g.getGraphTypes().size() - 1));
        }
        final List<ChartSeries> listOut = new ArrayList<>();
        for (final GraphChartSeries s : listIn) {
            listOut.add(createChartSeries(
                    columnsType.getOrDefault(s.getCode(),
                            g.getMainGraphType()), s.getLabel(), s.getData()));
        }

        return listOut;
    }

    /**
     * LINE and AREA give LineChartSeries, HBAR and VBAR give BarChartSeries, and every other type
     * gives a plain ChartSeries; label and data are set unchanged.
     */
    private static ChartSeries createChartSeries(final GraphType columnType, final String label,
            final Map<Object, Number> data) {
        ChartSeries o;
        switch (columnType) {
        case BUBBLE:
            o = new ChartSeries();
            break;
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
            break;
        }
        o.setLabel(label);
        o.setData(data);
        return o;
    }

    public static List<Column> seriesColumnsOf(final Graph g) {
        return g.getSeriesColumns();
    }

}
