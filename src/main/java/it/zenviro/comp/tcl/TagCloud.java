package it.zenviro.comp.tcl;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class TagCloud extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public TagCloud(String key) {
		super(key);
	}
}
