/*
 * Holds an optional y-axis minimum and writes it under the fixed prefix this.cfg.axes.yaxis. It
 * yields no lines until a minimum is set.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class YAxis
{
    private static final String YAXIS_PREFIX = "yaxis.";
    private static final String AXES_PREFIX = "axes.";
    private static final String CFG = "this.cfg.";

    private Optional<String> min;

    public YAxis()
    {
        min = Optional.ofNullable(null);
    }

    /**
     * @return the min
     */
    public Optional<String> getMin()
    {
        return min;
    }

    /**
     * @param min
     *            the min to set
     */
    public void setMin(Optional<String> min)
    {
        this.min = min;
    }

    public List<String> getProperties()
    {
        List<String> props = new ArrayList<>();
        // Unlike in XAxis, the minimum is not quoted, so it must be a script expression: 0 gives
        // this.cfg.axes.yaxis.min = 0.
        getMin().ifPresent(m -> props.add(getPrefix() + "min = " + m));
        return props;
    }

    public String getPrefix()
    {
        return CFG + AXES_PREFIX + YAXIS_PREFIX;
    }

   
}
