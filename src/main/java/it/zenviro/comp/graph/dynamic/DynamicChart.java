package it.zenviro.comp.graph.dynamic;

import java.io.Serializable;

/**
 * The chart a view builds by hand; kept by the view's DynamicChartManager.
 */
public class DynamicChart implements Serializable {

	/**
	 * No fields, so serializing it writes no state.
	 */
	private static final long serialVersionUID = 1L;
}
