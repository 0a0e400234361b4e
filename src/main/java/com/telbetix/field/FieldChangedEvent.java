package com.telbetix.field;

import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * A field of a form changed its value (no field: the whole form changed).
 */
public class FieldChangedEvent<T> {

	private T comp;

	/**
	 * Null when the whole form changed rather than one field.
	 */
	private InputField field;

	private TelbetixForm form;

	public void setComp(T comp) {
		this.comp = comp;
	}

	public void setField(InputField field) {
		this.field = field;
	}

	public void setForm(TelbetixForm form) {
		this.form = form;
	}
}
