package it.zenviro.comp.box;

import it.zenviro.comp.TelbetixDataComponent;

public class Box extends TelbetixDataComponent {

	private static final long serialVersionUID = 1L;

	public Box(String key) {
		super(key);
	}
}
