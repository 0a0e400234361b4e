package it.zenviro.comp.spl;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class SpotLight extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public SpotLight(String key) {
		super(key);
	}
}
