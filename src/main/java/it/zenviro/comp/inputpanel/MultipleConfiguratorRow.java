package it.zenviro.comp.inputpanel;

import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.util.List;

/**
 * A row of a multiple configurator: its fields, copies of those of the configurator's panel.
 */
public class MultipleConfiguratorRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int rowIndex;

	private final List<InputField> fields;

	public MultipleConfiguratorRow(int rowIndex, List<InputField> fields) {
		this.rowIndex = rowIndex;
		// The list is kept as given, so a change through getFields changes the row.
		this.fields = fields;
	}

	/** Its place among the rows, from 0; -1 for the header. */
	public int getRowIndex() {
		return rowIndex;
	}

	public List<InputField> getFields() {
		return fields;
	}

	/** The field of that name; null when none. */
	public InputField getFieldByName(String name) {
		// When names repeat, the first field wins.
		return fields.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
	}
}
