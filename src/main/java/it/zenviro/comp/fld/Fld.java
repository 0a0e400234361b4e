package it.zenviro.comp.fld;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Fld extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Fld(String key) {
		super(key);
	}
}
