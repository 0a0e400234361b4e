package it.zenviro.comp.inputpanel;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A field of rows edited with a panel of its own (its FUN: the field's CfmFun). Its value holds
 * the rows as R(NAME(value) NAME(value)) R(...), one field of the panel each NAME.
 */
public class MultipleConfiguratorField extends InputField {

	private static final long serialVersionUID = 1L;

	private final BasicTelbetixUIComponent owner;

	private final InputField field;

	private InputPanel confPanel;

	private final List<MultipleConfiguratorRow> rows = new ArrayList<>();

	private MultipleConfiguratorRow toEdit;

	private boolean updateModeEnabled;

	/** owner: the panel (input or output) of the field. */
	public MultipleConfiguratorField(BasicTelbetixUIComponent owner, InputField field) {
		this.owner = owner;
		this.field = field;
		setName(field.getName());
		setValue(field.getValue());
		setTelbetixObject(field.getTelbetixObject());
	}

	/** The field the configurator edits. */
	public InputField getField() {
		return field;
	}

	/** The input panel of the field; null for an output panel. */
	public InputPanel getFather() {
		// An output panel as owner gives null.
		return owner instanceof InputPanel ? (InputPanel) owner : null;
	}

	public InputPanel getConfPanel() {
		return confPanel;
	}

	/** Takes the loaded panel and reads the rows of the value with its fields. */
	public void setConfPanel(InputPanel confPanel) {
		this.confPanel = confPanel;
		// The rows are read again each time a panel is set; the old ones are dropped.
		rows.clear();
		// super.getValue, not getValue: with confPanel already set, the override would build the
		// text from the rows just cleared and give "". A null value gives no rows.
		AssignmentList list = AssigmentExecutor.compile(super.getValue() == null ? "" : super.getValue());
		list.getAssignments().forEach(a -> {
			Map<String, String> values = AssigmentExecutor.compileAsNameValueMap(a.getVariableValue().getValue());
			// Each row's index is its place at the time it is added.
			rows.add(newRow(rows.size(), values));
		});
	}

	private MultipleConfiguratorRow newRow(int index, Map<String, String> values) {
		// Each row gets copies of the panel's fields, so rows share no field with the panel or
		// with each other. The panel's form must be loaded.
		List<InputField> fields = confPanel.getTelbetixForm().getInputFieldList().stream().map(InputField::copy).collect(Collectors.toList());
		fields.forEach(f -> {
			// A field the row does not name gets ""; names in the row with no matching field are
			// dropped.
			String value = values.getOrDefault(f.getName(), "");
			f.setValue(value);
			f.getTelbetixObject().setCodice(value);
			// The description is cleared so getDecodableObjects picks the object up for decoding
			// again.
			f.getTelbetixObject().setTesto("");
		});
		return new MultipleConfiguratorRow(index, fields);
	}

	private Map<String, String> panelValues() {
		// For a duplicate name, the first field wins; the LinkedHashMap keeps the form's order; a
		// null value becomes "".
		return confPanel.getTelbetixForm().getInputFieldList().stream()
				.collect(Collectors.toMap(InputField::getName, f -> f.getValue() == null ? "" : f.getValue(), (a, b) -> a, LinkedHashMap::new));
	}

	/** The value; once the panel is loaded, the rows as they are (a check box of a row changes its field alone). */
	@Override
	public String getValue() {
		// E.g. two rows with A=1, B=2 and A=3, B=4 give "R(A(1) B(2)) R(A(3) B(4))"; no rows gives
		// "".
		return confPanel == null ? super.getValue() : rows.stream().map(r -> "R(" + r.getFields().stream().map(f -> f.getName() + "(" + f.getValue() + ")")
				.collect(Collectors.joining(" ")) + ")").collect(Collectors.joining(" "));
	}

	public List<MultipleConfiguratorRow> getRows() {
		return rows;
	}

	/** The row of the labels: the visible fields of the panel. */
	public MultipleConfiguratorRow getHeaderRow() {
		// The index -1 marks the header; its fields are the panel's own, not copies.
		return new MultipleConfiguratorRow(-1, confPanel.getTelbetixForm().getVisibleInputFields());
	}

	/** Adds a row of the panel's values. */
	public MultipleConfiguratorRow handleNewRow() {
		// The index is the row count before the add, e.g. 2 for the third row.
		MultipleConfiguratorRow row = newRow(rows.size(), panelValues());
		rows.add(row);
		return row;
	}

	/** Puts the panel's values in the row being edited. */
	public void handleEditRow() {
		// Does nothing when no row was chosen with setToEdit.
		if (toEdit != null) {
			Map<String, String> values = panelValues();
			toEdit.getFields().forEach(f -> {
				f.setValue(values.getOrDefault(f.getName(), ""));
				f.getTelbetixObject().setCodice(f.getValue());
				f.getTelbetixObject().setTesto("");
			});
		}
	}

	public void deleteRow(MultipleConfiguratorRow row) {
		// The other rows keep their indexes.
		rows.remove(row);
	}

	public void setToEdit(MultipleConfiguratorRow toEdit) {
		this.toEdit = toEdit;
	}

	public boolean isUpdateModeEnabled() {
		return updateModeEnabled;
	}

	public void setUpdateModeEnabled(boolean updateModeEnabled) {
		this.updateModeEnabled = updateModeEnabled;
	}

	/** The objects of the rows that have a code and a class but no description yet. */
	public List<TelbetixObject> getDecodableObjects() {
		// Dates, numbers and booleans are left out; an object needs both a code and a class to be
		// listed.
		return rows.stream().flatMap(r -> r.getFields().stream()).map(InputField::getTelbetixObject)
				.filter(o -> !o.getCodice().isEmpty() && !o.getTipo().isEmpty() && (o.getTesto() == null || o.getTesto().isEmpty())
						&& !o.isDate() && !o.isNumber() && !o.isBoolean())
				.collect(Collectors.toList());
	}
}
