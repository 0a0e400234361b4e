/*
 * Holds the state a table component is built from, through plain getters and setters with no
 * checks. Every reference field starts null and both flags start false until set. The getters
 * return the stored list and map themselves, so a change made through them reaches this object.
 */
package com.telbetix.ketchup.dto.comp.mat;

import java.util.List;
import java.util.Map;

/**
 * A table for the web component: its key, its data and the state its setup gives (filters shown,
 * global filter, rows a page, sort, the text filters of its columns, the rows selected).
 */
public class KetchupMatrixDTO {

	private String key;

	private KetchupDataTableDTO data;

	private boolean showFilters;

	private String globalFilterValue;

	/**
	 * An Integer rather than an int, so null can mean no value was set, unlike the two boolean
	 * flags.
	 */
	private Integer rowsPerPage;

	/**
	 * Typed Object, so whatever is set here is kept and returned unchanged, whatever its kind.
	 */
	private Object pageSelected;

	/**
	 * Kept in the order given, each entry a column code with its mode.
	 */
	private List<KetchupSortDTO> sort;

	private Map<String, String> filters;

	/**
	 * Also typed Object and stored as given, with no conversion of the ids.
	 */
	private Object selectRowsById;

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

	public boolean isShowFilters() {
		return showFilters;
	}

	public void setShowFilters(boolean showFilters) {
		this.showFilters = showFilters;
	}

	public String getGlobalFilterValue() {
		return globalFilterValue;
	}

	public void setGlobalFilterValue(String globalFilterValue) {
		this.globalFilterValue = globalFilterValue;
	}

	public Integer getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(Integer rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public Object getPageSelected() {
		return pageSelected;
	}

	public void setPageSelected(Object pageSelected) {
		this.pageSelected = pageSelected;
	}

	public List<KetchupSortDTO> getSort() {
		return sort;
	}

	public void setSort(List<KetchupSortDTO> sort) {
		this.sort = sort;
	}

	public Map<String, String> getFilters() {
		return filters;
	}

	public void setFilters(Map<String, String> filters) {
		this.filters = filters;
	}

	public Object getSelectRowsById() {
		return selectRowsById;
	}

	public void setSelectRowsById(Object selectRowsById) {
		this.selectRowsById = selectRowsById;
	}

	public boolean isMultiSelection() {
		return multiSelection;
	}

	public void setMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
	}
}
