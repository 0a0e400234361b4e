package com.telbetix.ketchup.dto.comp.box;

/**
 * The state of a list of boxes as the web component sends it (JSON): sort, global filter, page
 * and rows a page. A page or row count left out is -1 and leaves the boxes as they are.
 */
public class KupBoxConfigDTO {

	private String sortBy;

	private String globalFilterValue;

	/**
	 * Stays -1 unless the sent JSON gives a value, and -1 leaves the boxes' page or row count as
	 * it is.
	 */
	private int pageSelected = -1;

	private int rowsPerPage = -1;

	public String getSortBy() {
		return sortBy;
	}

	public String getGlobalFilterValue() {
		return globalFilterValue;
	}

	public int getPageSelected() {
		return pageSelected;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}
}
