package it.zenviro.comp.graph;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One series of a chart: the code of its column, its label and its values by axis value, in the
 * order of the rows.
 */
public class GraphChartSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String label;

	private final Map<Object, Number> data;

	public GraphChartSeries(String code, String label, Map<Object, Number> data) {
		this.code = code;
		this.label = label;
		// A null map becomes an empty one, so getData never returns null. A given map is kept, not
		// copied, so later changes to it show here.
		this.data = data == null ? new LinkedHashMap<>() : data;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public Map<Object, Number> getData() {
		return data;
	}
}
