package com.telbetix.comp.graph.extender;

import it.zenviro.comp.graph.GraphType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds the jqPlot renderer chosen for a GraphType and emits it as one script assignment under
 * this.cfg.seriesDefaults.
 */
public class SeriesDefault
{
    private static final String lineRenderer  = "jQuery.jqplot.LineRenderer";
    private static final String bubbleRenderer  = "jQuery.jqplot.BubbleRenderer";
    private static final String ohlcRenderer  = "jQuery.jqplot.OHLCRenderer";
    private static final String barRenderer = "jQuery.jqplot.BarRenderer";
    private static final String pieRenderer = "jQuery.jqplot.PieRenderer";

    private static final String CFG = "this.cfg.";
    private static final String SERIESDEFAULS_PREFIX = "seriesDefaults.";

    private Optional<String> renderer;
    
    public SeriesDefault(GraphType type)
    {
        setSeriesRenderer(type);        
    }

    private void setSeriesRenderer(GraphType type)
    {
        // PIE, bar, line/area, bubble and OHLC/candlestick types each map to a renderer; any other
        // type leaves the renderer empty, so getProperties then emits nothing.
        switch(type)
        {
        case PIE:
            setRenderer(Optional.ofNullable(pieRenderer));
        break;
        case HBAR:
        case VBAR:
            setRenderer(Optional.ofNullable(barRenderer));
        break;            
        case LINE:
        case AREA:
            setRenderer(Optional.ofNullable(lineRenderer));
        break;
        case BUBBLE:
            setRenderer(Optional.ofNullable(bubbleRenderer));
        break;
        case OHLC:
        case CANDLESTICK:
        	setRenderer(Optional.ofNullable(ohlcRenderer));
        break;
        default:
            setRenderer(Optional.ofNullable(null));
        }        
    }

    /**
     * @return the renderer
     */
    public Optional<String> getRenderer()
    {
        return renderer;
    }

    /**
     * @param renderer the renderer to set
     */
    public void setRenderer(Optional<String> renderer)
    {
        this.renderer = renderer;
    }

    /**
     * Yields one line such as "this.cfg.seriesDefaults.renderer =
     * jQuery.jqplot.BarRenderer", unquoted so it reads as a script reference, or an empty list
     * when no renderer is set.
     */
    public List<String> getProperties()
    {
        List<String> props = new ArrayList<>();
        getRenderer().ifPresent(rnd -> { props.add(getPrefix() + "renderer = " + rnd); } );
        return props;
    }

    public String getPrefix()
    {
        // Fixed path not tied to any parent prefix, so it stays the same wherever this object
        // sits.
        return CFG + SERIESDEFAULS_PREFIX;
    }

    
}
