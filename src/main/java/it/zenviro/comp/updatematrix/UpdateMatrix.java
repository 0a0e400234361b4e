/*
 * Adds nothing to BasicTelbetixUIComponent; it only passes its key to that constructor.
 */
package it.zenviro.comp.updatematrix;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class UpdateMatrix extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public UpdateMatrix(String key) {
		super(key);
	}
}
