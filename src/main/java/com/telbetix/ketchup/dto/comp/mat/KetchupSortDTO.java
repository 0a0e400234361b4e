package com.telbetix.ketchup.dto.comp.mat;

/**
 * One column of a table's sort: its code and its mode (A ascending, D descending).
 */
public class KetchupSortDTO {

	private String column;

	private String sortMode;

	/**
	 * Leaves both column and sortMode null. The class has no setters.
	 */
	public KetchupSortDTO() {
	}

	public KetchupSortDTO(String column, String sortMode) {
		this.column = column;
		this.sortMode = sortMode;
	}

	public String getColumn() {
		return column;
	}

	public String getSortMode() {
		return sortMode;
	}
}
