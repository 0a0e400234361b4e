package com.telbetix.comp.tbl;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.matrix.dao.MatrixDAO;
import com.telbetix.comp.search.SearchController;
import com.telbetix.ketchup.comp.table.KupTableCellInputEvent;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.util.InpExuUtil;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang.StringEscapeUtils;
import org.primefaces.context.RequestContext;

/**
 * The table fields of forms (the default protocol): a field whose extension names TblFun, the FUN
 * of its table, shows that table's rows. The page sends the events of its cells and rows as the
 * table web component does (request parameters key of the panel, fieldName, rowId counted from 0,
 * column, value): a cell changed takes the value and runs the panel's changeRow dynamisms with the
 * row's cells, the rows selected are the field's value (the code of their first shown column), a
 * double click runs the panel's dblclick dynamisms, a right click opens the popup of the cell's
 * object, a cell's icon opens the search of its column.
 */
@RequestScoped
public class TblControllerTelbetix extends ComponentController implements TblControllerInterface {

	private static final long serialVersionUID = 1L;

	/** The extension attribute of a table field: the FUN of its table. */
	static final String TBL_FUN = "TblFun";

	@Inject
	private MatrixDAO matrixDAO;

	@Inject
	private SearchController searchController;

	@Inject
	private InpExuUtil inpExuUtil;

	/** The table of the cell an event of this request was on, and the script that gives it the focus again. */
	private Matrix focusedMatrix;

	/**
	 * Request scoped: the focus set by one request's event is gone in the next.
	 */
	private String focusedScript = "";

	/** The cell or row an event names. */
	private static final class Target {
		private InputPanel inp;
		private InputField field;
		private Matrix matrix;
		private Row row;
		private String rowId;
		private String column;
	}

	/** The field's table, loaded with the FUN of its TblFun the first time it is asked; null for a field of no table. */
	@Override
	public Matrix loadMatrix(InputField inputField, TelbetixUIComponent comp) {
		String fun = inputField.getExtAttributeByName(TBL_FUN);
		if (fun == null || !(comp instanceof InputPanel)) {
			return null;
		}
		InputPanel inp = (InputPanel) comp;
		Matrix m = inp.getTblMatrix(inputField);
		// Loaded once per field and kept on the panel, so later events see the same rows and
		// selection.
		if (m == null) {
			m = new Matrix();
			// The TblFun is evaluated with the panel's variables before the load.
			m.setFun(inp.evaluateExpression(fun));
			matrixDAO.load(m, inp.getWebup());
			inp.setTblMatrix(inputField, m);
		}
		return m;
	}

	@Override
	public void ketchupTableCellClick() {
		Target t = target(parameters());
		if (t != null) {
			focus(t);
		}
	}

	/** The icon of a cell whose column searches objects (SrcTfk, SrcPfk): the search dialog, whose choice goes in the cell. */
	@Override
	public void ketchupTableCellIconClick() {
		Target t = target(parameters());
		// Each step is null when the one before it is, so an event naming an unknown row or column
		// does nothing.
		Column column = t == null ? null : t.matrix.getData().getColumnByName(t.column);
		Cell cell = column == null ? null : t.row.get(column.getCode());
		if (cell != null) {
			focus(t);
			// The row id handed to the search is counted from 0, as the page counts it.
			searchController.setField(this, getTblGrpKey(t.field), t.field, column, t.rowId, cell, t.inp, t.inp.getTelbetixForm());
		}
	}

	/**
	 * The value in the cell of the table field of that name, of the row (its id from 1) and column
	 * (the order the searches pass them in); then the panel's changeRow dynamisms run.
	 */
	@Override
	public void updateCellValue(TelbetixUIComponent component, String fieldName, String rowId, String column, String value) {
		InputPanel inp = component instanceof InputPanel ? (InputPanel) component : null;
		InputField field = inp == null || inp.getTelbetixForm() == null ? null : inp.getTelbetixForm().getInputFieldByName(fieldName);
		Matrix m = field == null ? null : inp.getTblMatrix(field);
		Row row = m == null ? null : m.getRowById(rowId);
		// changeRow runs only when the value was set, that is, when the column exists.
		if (row != null && setCellValue(m, row, column, value)) {
			runDynamisms(inp, "changeRow", m, row);
		}
	}

	/** A value typed in a cell: kept in the cell, with no dynamism. */
	@Override
	public void onTableCellInput(KupTableCellInputEvent event) throws IOException {
		Map<String, String> p = event.getEventParametersMap();
		Target t = target(p);
		// Unlike onKupTableCellUpdate, this path runs no changeRow dynamism.
		if (t != null && setCellValue(t.matrix, t.row, t.column, p.get("value"))) {
			focus(t);
		}
	}

	@Override
	public void onKupTableCellUpdate() {
		Map<String, String> p = parameters();
		Target t = target(p);
		if (t != null) {
			focus(t);
			// The row's own id (from 1) goes to updateCellValue, which expects it; the focus
			// script uses t.rowId (from 0).
			updateCellValue(t.inp, t.field.getName(), t.row.getRowId(), t.column, p.get("value"));
		}
	}

	@Override
	public void onKupTableRowRightClick() {
		Target t = target(parameters());
		// Here the column parameter is used directly as the row's cell key; it is not looked up as
		// a column name.
		Cell cell = t == null || t.column == null ? null : t.row.get(t.column);
		if (cell != null) {
			popupRequested(t.inp, cell.getTelbetixObject(), t.row);
		}
	}

	/** The row chosen is the table's selection and gives the field its value, as a change of the field. */
	@Override
	public void onKupTableRowSelected() {
		Target t = target(parameters());
		if (t != null) {
			// Single selection: the list is cleared first, so only the row clicked stays selected.
			t.matrix.getSelectedRows().clear();
			t.matrix.getSelectedRows().add(t.row);
			// With no panel id, no redraw is requested from here.
			setInputFieldSelectedValue(t.field, null, t.inp);
			inpExuUtil.fieldEvent(t.inp, t.field);
		}
	}

	/** The field's value from its table's selected rows; the panel's element of that id (when given) is drawn again. */
	@Override
	public void setInputFieldSelectedValue(InputField inputField, String inputPanelId, InputPanel inputPanel) {
		Matrix m = inputPanel.getTblMatrix(inputField);
		if (m != null) {
			// An empty selection gives an empty value.
			inputField.setValue(selectedValue(m, inputField.getJLSeparator()));
			if (inputPanelId != null) {
				RequestContext.getCurrentInstance().update(inputPanelId);
			}
		}
	}

	/** The table's id in the page, for the scripts that write or focus its cells. */
	@Override
	public String getTblGrpKey(InputField inputField) {
		// For example, a field whose secure id is F7 gets tbl_F7.
		return "tbl_" + inputField.getSecureID();
	}

	/** No row selected in the table of the field of that id, whose value is then empty. */
	@Override
	public void resetSelectedRows(InputPanel inputPanel, String inputFieldId) {
		// The field is matched by secure id, not by name; an unknown id does nothing.
		InputField field = inputPanel.getTelbetixForm().getInputFieldList().stream().filter(f -> f.getSecureID().equals(inputFieldId)).findFirst()
				.orElse(null);
		Matrix m = field == null ? null : inputPanel.getTblMatrix(field);
		if (m != null) {
			m.getSelectedRows().clear();
			setInputFieldSelectedValue(field, null, inputPanel);
		}
	}

	@Override
	public void onKupTableRowDblClick() {
		Target t = target(parameters());
		if (t != null) {
			runDynamisms(t.inp, "dblclick", t.matrix, t.row);
		}
	}

	/** The script that focuses the cell an event of this request was on, when it is of that table; else empty. */
	@Override
	public String getJSFocusedCell(Matrix comp) {
		// The check is identity, not equals, so only the very table object the event was on gets
		// the script.
		return comp != null && comp == focusedMatrix ? focusedScript : "";
	}

	/**
	 * The code of the first shown column of each selected row, joined by the separator. (Package
	 * private: a rule of the unit tests.)
	 */
	static String selectedValue(Matrix m, String separator) {
		// No visible column gives an empty value, whatever is selected.
		List<Column> columns = m.getData().getVisibleColumns();
		if (columns.isEmpty()) {
			return "";
		}
		String code = columns.get(0).getCode();
		// A selected row with no cell in that column adds an empty part; for example, codes A,
		// none and C with separator ; give A;;C.
		return m.getSelectedRows().stream().map(r -> r.get(code) == null ? "" : r.get(code).getTelbetixObject().getCodice())
				.collect(Collectors.joining(separator));
	}

	/**
	 * Puts the value as the code of the row's cell of that column (a new cell of the column's class
	 * when the row has none), with no text; false when the table has no such column.
	 */
	static boolean setCellValue(Matrix m, Row row, String column, String value) {
		Column c = column == null ? null : m.getData().getColumnByName(column);
		if (c == null) {
			return false;
		}
		// A missing cell is first created from the column's object, so the lines below always have
		// a cell to write to.
		if (row.get(c.getCode()) == null) {
			row.putTelbetixObject(c.getCode(), c.getColumnObject());
		}
		TelbetixObject so = row.get(c.getCode()).getTelbetixObject();
		// A null value is stored as empty; the text is cleared so that no description of the
		// earlier code stays.
		so.setCodice(value == null ? "" : value);
		so.setTesto("");
		return true;
	}

	private void runDynamisms(InputPanel inp, String event, Matrix m, Row row) {
		for (Dynamism d : inp.getDynamisms(event)) {
			// Each dynamism gets the row's cells as variables before it runs.
			MatExuUtil.addRowVariablesToDynamism(row, d, m.getData());
			getDynamismManager().execute(d);
		}
	}

	private void focus(Target t) {
		focusedMatrix = t.matrix;
		// The column is escaped for JavaScript; String.valueOf turns a null column into the text
		// null. The row id is counted from 0.
		focusedScript = "focusTblCell('" + getTblGrpKey(t.field) + "', '" + t.rowId + "', '" + StringEscapeUtils.escapeJavaScript(String.valueOf(t.column)) + "');";
	}

	private static Map<String, String> parameters() {
		return FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	}

	/** The panel (key), its table field (fieldName) and the row (rowId from 0) the parameters name; null when one is missing. */
	private Target target(Map<String, String> p) {
		Target t = new Target();
		// Each lookup stays null once an earlier one has failed, so the single check on the row
		// covers them all.
		TelbetixUIComponent c = p.get("key") == null ? null : getComponentManager().getIdentifiableComponentByKey(p.get("key"));
		t.inp = c instanceof InputPanel && ((InputPanel) c).getTelbetixForm() != null ? (InputPanel) c : null;
		t.field = t.inp == null ? null : t.inp.getTelbetixForm().getInputFieldByName(p.get("fieldName"));
		t.matrix = t.field == null ? null : t.inp.getTblMatrix(t.field);
		// The page counts rows from 0 and the table from 1, so the id is rebased before the
		// lookup.
		t.row = t.matrix == null ? null : t.matrix.getRowById(KetchupUtils.rebase(p.get("rowId"), 0, 1));
		if (t.row == null) {
			return null;
		}
		// Logged only for an event that names an existing row.
		KetchupUtils.addKupEventLog(t.inp, p);
		// Back to counting from 0, for the focus script and the search.
		t.rowId = KetchupUtils.rebase(t.row.getRowId(), 1, 0);
		t.column = p.get("column");
		return t;
	}
}
