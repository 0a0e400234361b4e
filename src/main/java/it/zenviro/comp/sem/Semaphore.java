package it.zenviro.comp.sem;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Semaphore extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Semaphore(String key) {
		super(key);
	}
}
