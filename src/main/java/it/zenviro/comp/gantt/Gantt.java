package it.zenviro.comp.gantt;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Gantt extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Gantt(String key) {
		super(key);
	}
}
