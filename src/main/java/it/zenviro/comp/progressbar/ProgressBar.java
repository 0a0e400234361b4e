/*
 * Made from its key alone; it adds no data or setup of its own.
 */
package it.zenviro.comp.progressbar;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class ProgressBar extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public ProgressBar(String key) {
		super(key);
	}
}
