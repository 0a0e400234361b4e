package it.zenviro.comp.spl;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

/**
 * A command box: what the user types is sent to its service, which answers hints; a hint, or the
 * text itself, is then run.
 */
public class SpotLight extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	/** While true, a row is being run: the hints are not asked again. */
	public boolean executing;

	private String searchValue = "";

	private TelbetixTable hintsTable;

	private Row rowValue;

	public SpotLight(String key) {
		super(key);
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		// Null becomes empty, so the fallback object in getCurrentTelbetixObject never gets a null
		// text.
		this.searchValue = searchValue == null ? "" : searchValue;
	}

	/** The hints of the last text typed. */
	public TelbetixTable getHintsTable() {
		return hintsTable;
	}

	public void setHintsTable(TelbetixTable hintsTable) {
		this.hintsTable = hintsTable;
	}

	/** The column of the hints that the user sees and chooses: HintsOut, Sug by default. */
	public String getHintsOut() {
		return getAttributeValue("HintsOut") == null ? "Sug" : getAttributeValue("HintsOut");
	}

	/** The column that holds the text typed, in a row made of the text alone. */
	public String getSplRowOut() {
		// This is the same column as the hints, so a row made of the typed text reads like a
		// chosen hint.
		return getHintsOut();
	}

	/** The row chosen: a hint, or a row of the text alone; null when none. */
	public Row getRowValue() {
		return rowValue;
	}

	public void setRowValue(Row rowValue) {
		this.rowValue = rowValue;
	}

	/** What is to run: the chosen row's object, else the text typed as a bare code. */
	public TelbetixObject getCurrentTelbetixObject() {
		// A missing row, or a row without that column, falls back to the typed text. For example,
		// "ABC" with no row gives an object built from "", "" and "ABC".
		Cell cell = rowValue == null ? null : rowValue.get(getSplRowOut());
		return cell != null ? cell.getTelbetixObject() : new TelbetixObject("", "", searchValue);
	}
}
