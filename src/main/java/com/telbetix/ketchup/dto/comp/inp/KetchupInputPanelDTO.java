/*
 * Holds one input panel's settings and a list of fields, each built from an InputField. The
 * converter creates the panel first and then adds its shown fields to the list that getFields
 * returns. Every value is final except the contents of that list, which is filled after
 * construction.
 */
package com.telbetix.ketchup.dto.comp.inp;

import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;

import it.zenviro.transformer.smeupobj.input.InputField;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON of an input panel for its web component: its fields, whether the submit button shows
 * and its label.
 */
public class KetchupInputPanelDTO {

	/** A field: its name, label, value, object, graphic kind (null: a text), required, disabled. */
	public static class Field {

		private final String name;

		private final String label;

		private final String value;

		private final KetchupObjDTO obj;

		private final String type;

		private final boolean required;

		private final boolean disabled;

		/**
		 * Reads every value once at construction; the label comes from getTesto.
		 */
		public Field(InputField f) {
			this.name = f.getName();
			this.label = f.getTesto();
			this.value = f.getValue();
			// A field with no object keeps obj null instead of an empty object.
			this.obj = f.getTelbetixObject() == null ? null : new KetchupObjDTO(f.getTelbetixObject());
			// Uses name(), so the JSON carries the enum constant's exact spelling.
			this.type = f.getGraphComp() == null ? null : f.getGraphComp().name();
			this.required = f.isRequired();
			this.disabled = f.isDisabled();
		}

		public String getName() {
			return name;
		}

		public String getLabel() {
			return label;
		}

		public String getValue() {
			return value;
		}

		public KetchupObjDTO getObj() {
			return obj;
		}

		public String getType() {
			return type;
		}

		public boolean isRequired() {
			return required;
		}

		public boolean isDisabled() {
			return disabled;
		}
	}

	private final String key;

	private final boolean showSubmit;

	private final String submitLabel;

	/**
	 * Starts empty and is handed out by getFields for callers to fill, so the fields keep the
	 * order in which they were added.
	 */
	private final List<Field> fields = new ArrayList<>();

	public KetchupInputPanelDTO(String key, boolean showSubmit, String submitLabel) {
		this.key = key;
		this.showSubmit = showSubmit;
		this.submitLabel = submitLabel;
	}

	public String getKey() {
		return key;
	}

	public boolean isShowSubmit() {
		return showSubmit;
	}

	public String getSubmitLabel() {
		return submitLabel;
	}

	public List<Field> getFields() {
		return fields;
	}
}
