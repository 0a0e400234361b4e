package it.zenviro.comp.gauge;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Gauge extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Gauge(String key) {
		super(key);
	}
}
