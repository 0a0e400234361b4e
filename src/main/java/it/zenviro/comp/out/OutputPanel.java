package it.zenviro.comp.out;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class OutputPanel extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public OutputPanel(String key) {
		super(key);
	}
}
