/*
 * Plain mutable holder filled through setters and read through getters; nothing checks the values,
 * so the page and row count start at 0 and the selection flag at false until set.
 */
package com.telbetix.ketchup.dto.comp.box;

import com.telbetix.ketchup.dto.comp.mat.KetchupDataTableDTO;

/**
 * A list of boxes for the web component: its key, its data and its state (sort, global filter,
 * page, rows a page, multiple selection).
 */
public class KetchupBoxDTO {

	private String key;

	private KetchupDataTableDTO data;

	/**
	 * A single sort key held as a string, unlike the list of sorts the table converter builds.
	 */
	private String sortBy;

	private String globalFilterValue;

	/**
	 * A primitive int, so an unset page is written as 0, whereas KupBoxConfigDTO uses -1 for a
	 * value left out.
	 */
	private int pageSelected;

	private int rowsPerPage;

	private boolean multiSelection;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public KetchupDataTableDTO getData() {
		return data;
	}

	public void setData(KetchupDataTableDTO data) {
		this.data = data;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public String getGlobalFilterValue() {
		return globalFilterValue;
	}

	public void setGlobalFilterValue(String globalFilterValue) {
		this.globalFilterValue = globalFilterValue;
	}

	public int getPageSelected() {
		return pageSelected;
	}

	public void setPageSelected(int pageSelected) {
		this.pageSelected = pageSelected;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public boolean isMultiSelection() {
		return multiSelection;
	}

	public void setMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
	}
}
