/*
 * A component named by its key, adding nothing to its base class.
 */
package it.zenviro.comp.cal;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Calendar extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Calendar(String key) {
		super(key);
	}
}
