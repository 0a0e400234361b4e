/*
 * Builds the script lines that set jqPlot series defaults for one GraphType. The constructor fixes
 * each default from the type. getProperties then writes its own shadow and fill lines and appends,
 * in this order, the lines from the RenderOptions, SeriesDefault, PointLabels and TrendLine parts
 * it holds. Each setter replaces one part, and the change shows up on the next getProperties call.
 */
package com.telbetix.comp.graph.extender;

import it.zenviro.comp.graph.GraphType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SeriesDefaults extends ExtenderObject
{
    private static final String SERIESDEFAULS_PREFIX = "seriesDefaults.";
    private Optional<Boolean> shadow;
    private SeriesDefault seriesDefault;
    private PointLabels pointLabels;
    private Optional<Boolean> fill;
    private RenderOptions renderOptions;
    private TrendLine trendLine;

    public SeriesDefaults(GraphType type, String parentPrefix)
    {
        setParentPrefix(parentPrefix);
        // Present as false, so a 'shadow = false' line is written unless the caller sets an empty
        // Optional.
        shadow = Optional.ofNullable(Boolean.FALSE);
        seriesDefault = new SeriesDefault(type);
        pointLabels = new PointLabels();
        // Only AREA yields a present true, which gives a 'fill = true' line. For every other type
        // the Optional is empty and no fill line is written.
        fill = Optional.ofNullable(GraphType.AREA.equals(type) ? Boolean.TRUE : null);
        renderOptions = new RenderOptions(type);
        trendLine = new TrendLine();
    }

    /**
     * @return the shadow
     */
    public Optional<Boolean> getShadow()
    {
        return shadow;
    }

    /**
     * @param shadow
     *            the shadow to set
     */
    public void setShadow(Optional<Boolean> shadow)
    {
        this.shadow = shadow;
    }


    /**
     * @param pointLabels the pointLabels to set
     */
    public void setPointLabels(PointLabels pointLabels)
    {
        this.pointLabels = pointLabels;
    }

    /**
     * @return the pointLabels
     */
    public PointLabels getPointLabels()
    {
        return pointLabels;
    }

    /**
     * @return the fill
     */
    public Optional<Boolean> getFill()
    {
        return fill;
    }

    /**
     * @param fill the fill to set
     */
    public void setFill(Optional<Boolean> fill)
    {
        this.fill = fill;
    }

    /**
     * @return the renderOptions
     */
    public RenderOptions getRenderOptions()
    {
        return renderOptions;
    }

    /**
     * @param renderOptions
     *            the renderOptions to set
     */
    public void setRenderOptions(RenderOptions renderOptions)
    {
        this.renderOptions = renderOptions;
    }

    /**
     * @return the trendLine
     */
    public TrendLine getTrendLine()
    {
        return trendLine;
    }

    /**
     * @param trendLine the trendLine to set
     */
    public void setTrendLine(TrendLine trendLine)
    {
        this.trendLine = trendLine;
    }

    /**
     * Values are appended unquoted, so booleans read as script literals. The setters expect a
     * non-null Optional or part; a null one makes this method throw NullPointerException.
     */
    public List<String> getProperties()
    {
        List<String> props = new ArrayList<>();

        getShadow().ifPresent(s -> props.add(getPrefix() + "shadow = " + s));
        getFill().ifPresent(f -> props.add(getPrefix() + "fill = " + f));
        props.addAll(getRenderOptions().getProperties());
        // SeriesDefault and TrendLine build their own fixed 'this.cfg.seriesDefaults.' prefix
        // rather than using the parent prefix given to this object.
        props.addAll(getSeriesDefault().getProperties());
        props.addAll(getPointLabels().getProperties());
        props.addAll(getTrendLine().getProperties());
        return props;
    }

    /**
     * @return the seriesDefault
     */
    public SeriesDefault getSeriesDefault()
    {
        return seriesDefault;
    }

    /**
     * @param seriesDefault the seriesDefault to set
     */
    public void setSeriesDefault(SeriesDefault seriesDefault)
    {
        this.seriesDefault = seriesDefault;
    }

    @Override
    public String getCurrentPrefix()
    {
        return SERIESDEFAULS_PREFIX;
    }
    
}
