package it.zenviro.comp.path;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Path extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Path(String key) {
		super(key);
	}
}
