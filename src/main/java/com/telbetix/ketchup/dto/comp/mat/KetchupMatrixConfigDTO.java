package com.telbetix.ketchup.dto.comp.mat;

import java.util.List;
import java.util.Map;

/**
 * The state of a table as the web component sends it (JSON): how it looks, its filters, sort,
 * groups and totals. A value left out is null and leaves the setup as it is.
 */
public class KetchupMatrixConfigDTO {

	/** The filter of a column: a text and the values chosen among its check boxes. */
	public static class Filter {

		private String textField;

		private List<ValueDisplayedValue> checkBoxes;

		public String getTextField() {
			return textField;
		}

		public List<ValueDisplayedValue> getCheckBoxes() {
			return checkBoxes;
		}
	}

	/** A value of a check-box filter (a cell's code) and the text shown for it. */
	public static class ValueDisplayedValue implements java.io.Serializable {

		/**
		 * The version is fixed, so a serialized copy of the check-box values still reads after
		 * compatible changes to the class, as long as the field names stay.
		 */
		private static final long serialVersionUID = 1L;

		private String value;

		private String displayedValue;

		public String getValue() {
			return value;
		}

		public String getDisplayedValue() {
			return displayedValue;
		}
	}

	/**
	 * The fields are boxed so that a value the JSON leaves out stays null and can be told apart
	 * from false or 0.
	 */
	private Integer pageSelected;

	private String density;

	private Boolean forceOneLine;

	private Boolean showFilters;

	private Boolean globalFilter;

	private String globalFilterValue;

	private Boolean sortEnabled;

	private Boolean showGroups;

	private Boolean expandGroups;

	private Boolean showHeader;

	private Boolean showFooter;

	private String selection;

	private Integer rowsPerPage;

	private String showGrid;

	private String paginatorPos;

	private Integer lazyLoadRows;

	/**
	 * The filters are keyed by column code. A filter carries both a text and the chosen check-box
	 * values.
	 */
	private Map<String, Filter> filters;

	private List<KetchupSortDTO> sort;

	/**
	 * Groups come as an array, unlike the other collections. Each entry is shown unless its JSON
	 * says otherwise.
	 */
	private KetchupGroupDTO[] groups;

	private Map<String, String> totals;

	public Integer getPageSelected() {
		return pageSelected;
	}

	public String getDensity() {
		return density;
	}

	public Boolean getForceOneLine() {
		return forceOneLine;
	}

	public Boolean getShowFilters() {
		return showFilters;
	}

	public Boolean getGlobalFilter() {
		return globalFilter;
	}

	public String getGlobalFilterValue() {
		return globalFilterValue;
	}

	public Boolean getSortEnabled() {
		return sortEnabled;
	}

	public Boolean getShowGroups() {
		return showGroups;
	}

	public Boolean getExpandGroups() {
		return expandGroups;
	}

	public Boolean getShowHeader() {
		return showHeader;
	}

	public Boolean getShowFooter() {
		return showFooter;
	}

	/** single, multiple or multiple-checkbox. */
	public String getSelection() {
		return selection;
	}

	public Integer getRowsPerPage() {
		return rowsPerPage;
	}

	public String getShowGrid() {
		return showGrid;
	}

	public String getPaginatorPos() {
		return paginatorPos;
	}

	public Integer getLazyLoadRows() {
		return lazyLoadRows;
	}

	public Map<String, Filter> getFilters() {
		return filters;
	}

	public List<KetchupSortDTO> getSort() {
		return sort;
	}

	public KetchupGroupDTO[] getGroups() {
		return groups;
	}

	/** The function of each column's total (SUM, AVERAGE, COUNT...) by column code. */
	public Map<String, String> getTotals() {
		return totals;
	}
}
