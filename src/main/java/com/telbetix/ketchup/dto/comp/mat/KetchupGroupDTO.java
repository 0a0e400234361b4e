package com.telbetix.ketchup.dto.comp.mat;

/**
 * One column a table groups its rows by, and whether the column stays shown.
 */
public class KetchupGroupDTO {

	private String column;

	/**
	 * Defaults to shown when the JSON leaves it out.
	 */
	private boolean visible = true;

	public String getColumn() {
		return column;
	}

	public boolean isVisible() {
		return visible;
	}
}
