package it.zenviro.comp.dash;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Dash extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Dash(String key) {
		super(key);
	}
}
