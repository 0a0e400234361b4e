package it.zenviro.comp.atm;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class ActivityTimeline extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public ActivityTimeline(String key) {
		super(key);
	}
}
