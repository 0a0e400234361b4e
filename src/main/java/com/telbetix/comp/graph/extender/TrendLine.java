/*
 * Describes the trend line for jqPlot series defaults and writes its settings as script
 * assignments. Unlike the ExtenderObject parts it takes no parent prefix: getPrefix always returns
 * this.cfg.seriesDefaults.trendline.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TrendLine
{
    private static final String TRENDLINE_PREFIX = "trendline.";
    private static final String SERIESDEFAULS_PREFIX = "seriesDefaults.";
    private static final String CFG = "this.cfg.";

    private Optional<Boolean> show;
    private Optional<String> type;

    public TrendLine()
    {
        // Both defaults are present, so a new TrendLine already yields two lines: show = false and
        // type = 'linear'.
        show = Optional.ofNullable(Boolean.FALSE);
        type = Optional.ofNullable("linear");
    }

    /**
     * @return the type
     */
    public Optional<String> getType()
    {
        return type;
    }

    /**
     * @return the show
     */
    public Optional<Boolean> getShow()
    {
        return show;
    }

    /**
     * @param show
     *            the show to set
     */
    public void setShow(Optional<Boolean> show)
    {
        this.show = show;
    }

    /**
     * @param type the type to set
     */
    public void setType(Optional<String> type)
    {
        this.type = type;
    }

    public List<String> getProperties()
    {
        List<String> props = new ArrayList<>();
        // show is written unquoted as a boolean literal, while type is single-quoted as a string.
        getShow().ifPresent(s -> { props.add(getPrefix() + "show = " + s); } );
        getType().ifPresent(t -> props.add(getPrefix() + "type = '" + t + "'"));
        return props;
    }

    public String getPrefix()
    {
        return  CFG + SERIESDEFAULS_PREFIX + TRENDLINE_PREFIX;
    }
}
