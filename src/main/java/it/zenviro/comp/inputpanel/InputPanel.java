package it.zenviro.comp.inputpanel;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class InputPanel extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public InputPanel(String key) {
		super(key);
	}
}
