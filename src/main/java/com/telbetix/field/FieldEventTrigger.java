package com.telbetix.field;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.input.InputField;

/**
 * Asks the controller of a component to handle a change of one of its fields.
 */
public class FieldEventTrigger {

	/**
	 * The component whose controller is asked; field is one of its fields.
	 */
	private BasicTelbetixUIComponent comp;

	private InputField field;

	public BasicTelbetixUIComponent getComp() {
		return comp;
	}

	public void setComp(BasicTelbetixUIComponent comp) {
		this.comp = comp;
	}

	public InputField getField() {
		return field;
	}

	public void setField(InputField field) {
		this.field = field;
	}
}
