package it.zenviro.comp.pay;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Pay extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Pay(String key) {
		super(key);
	}
}
