package it.zenviro.comp.pln;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Planner extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Planner(String key) {
		super(key);
	}
}
