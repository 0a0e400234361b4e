package it.zenviro.comp.graph;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Graph extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Graph(String key) {
		super(key);
	}

	/** Whether the chart can be exported as an image. */
	public boolean isExportable() {
		return flag("Exportable");
	}
}
