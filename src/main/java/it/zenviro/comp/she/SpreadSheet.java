/*
 * Made from its key alone; it adds no data or setup of its own.
 */
package it.zenviro.comp.she;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class SpreadSheet extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public SpreadSheet(String key) {
		super(key);
	}
}
