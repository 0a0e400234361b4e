package it.zenviro.comp.geo;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Geo extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Geo(String key) {
		super(key);
	}
}
