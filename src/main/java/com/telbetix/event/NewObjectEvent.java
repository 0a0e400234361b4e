package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.input.InputField;

/**
 * The user asked for a new object of the class of a field.
 */
public class NewObjectEvent {

	private final TelbetixUIComponent source;

	private final InputField field;

	/**
	 * The component that asked, and the field whose class the new object takes.
	 */
	public NewObjectEvent(TelbetixUIComponent source, InputField field) {
		this.source = source;
		this.field = field;
	}

	public TelbetixUIComponent getSource() {
		return source;
	}

	public InputField getField() {
		return field;
	}
}
