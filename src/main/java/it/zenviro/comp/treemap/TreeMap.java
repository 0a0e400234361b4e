package it.zenviro.comp.treemap;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class TreeMap extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public TreeMap(String key) {
		super(key);
	}
}
