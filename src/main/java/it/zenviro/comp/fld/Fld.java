package it.zenviro.comp.fld;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.TelbetixForm;

/**
 * A field on its own: the first field of a form read from its FUN's answer, with its own label
 * (Label), shown in the field when LabelInWatermark says so.
 */
public class Fld extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private InputField field;

	public Fld(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		// The field is reset on every load, so an answer without fields clears the previous one.
		super.setTelbetixDataStructure(data);
		TelbetixForm form = TelbetixForm.fromAnswer(data);
		// Only the first field is kept; any others in the answer are ignored.
		field = form.getInputFieldList().isEmpty() ? null : form.getInputFieldList().get(0);
	}

	/** The field; null until loaded or when the answer has none. */
	public InputField getField() {
		return field;
	}

	public boolean hasLabel() {
		return existsAndNotEmptyAttribute("Label");
	}

	public String getLabel() {
		return getAttributeValue("Label");
	}

	public boolean isLabelInWatermark() {
		return flag("LabelInWatermark");
	}
}
