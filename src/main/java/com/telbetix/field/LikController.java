/*
 * Toggles a thumbs-up/thumbs-down rating kept as the field's value: "1" means up, "2" means down,
 * and an empty string means neither.
 */
package com.telbetix.field;

import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;

import javax.enterprise.inject.Model;

@Model
public class LikController implements Serializable {

	private static final long serialVersionUID = 1l;

	private static final String THUMB_UP_VALUE = "1";
	private static final String THUMB_DOWN_VALUE = "2";

	public void onThumbDown(InputField field) {
		// A second press on the same thumb clears the value; otherwise the other thumb's value is
		// replaced, so pressing up and then down leaves "2".
		if (THUMB_DOWN_VALUE.equals(field.getValue())) {
			field.setValue("");
		} else {
			field.setValue(THUMB_DOWN_VALUE);
		}
	}

	public void onThumbUp(InputField field) {
		if (THUMB_UP_VALUE.equals(field.getValue())) {
			field.setValue("");
		} else {
			field.setValue(THUMB_UP_VALUE);
		}
	}

	public boolean isThumbDown(InputField field) {
		return THUMB_DOWN_VALUE.equals(field.getValue());
	}

	public boolean isThumbUp(InputField field) {
		return THUMB_UP_VALUE.equals(field.getValue());
	}
}
