package it.zenviro.comp.box;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;

import java.util.List;

/**
 * A list of boxes (cards), one a row of its table. Each row gets an ID cell, its number from 1,
 * by which the page names it. Sort, filter and page are the state the page last sent.
 */
public class Box extends TelbetixDataComponent {

	private static final long serialVersionUID = 1L;

	private boolean kupUnloaded;

	private Row selectedRow;

	private String sortBy;

	private String globalFilter;

	private int pageSelected;

	private int rowsPerPage;

	public Box(String key) {
		super(key);
	}

	/** The FUN of a button object: its Exec, else its code. */
	public static String buttonFun(TelbetixObject so) {
		// An empty Exec counts as none and falls back to the code.
		return so.getExec() != null && !so.getExec().isEmpty() ? so.getExec() : so.getCodice();
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure structure) {
		super.setTelbetixDataStructure(structure);
		// The ID is put into the table's own rows, so the page and this component read the same
		// cell.
		if (getData() != null) {
			for (Row row : getData().getRows()) {
				// An ID the row already has is kept; the added one is the row id as an NR object.
				if (!row.containsKey("ID")) {
					row.putTelbetixObject("ID", new TelbetixObject("NR", "", row.getRowId()));
				}
			}
		}
		// Set on every load, including a null one.
		kupUnloaded = true;
	}

	public boolean getSelFirst() {
		return flag("SelFirst");
	}

	/** The index from 0 of the row selected when the boxes load (setup SelectRow, from 1); -1 when none. */
	public int getSelectRow() {
		String value = attr("SelectRow").trim();
		// Only plain digits above 0 count: "3" gives 2, while "0", "-1", "a" or blank give -1. Too
		// many digits for an int make parseInt throw.
		return value.matches("\\d+") && Integer.parseInt(value) > 0 ? Integer.parseInt(value) - 1 : -1;
	}

	/** Whether the boxes were loaded since the page last selected one. */
	public boolean isKupUnloaded() {
		return kupUnloaded;
	}

	public void setKupUnloaded(boolean kupUnloaded) {
		this.kupUnloaded = kupUnloaded;
	}

	public Row getSelectedRow() {
		return selectedRow;
	}

	public void setSelectedRow(Row selectedRow) {
		this.selectedRow = selectedRow;
	}

	public void setSelectedRows(List<Row> rows) {
		// Filled in place: the inherited list is kept and only its content is replaced.
		getSelectedRows().clear();
		getSelectedRows().addAll(rows);
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public String getGlobalFilter() {
		return globalFilter;
	}

	public void setGlobalFilter(String globalFilter) {
		this.globalFilter = globalFilter;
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
}
