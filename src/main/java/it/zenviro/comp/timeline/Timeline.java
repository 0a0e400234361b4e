package it.zenviro.comp.timeline;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Timeline extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Timeline(String key) {
		super(key);
	}
}
