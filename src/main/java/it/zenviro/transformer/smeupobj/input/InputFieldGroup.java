package it.zenviro.transformer.smeupobj.input;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The fields a node of a form's layout shows.
 */
public class InputFieldGroup implements Serializable {

	/**
	 * Kept as given, not copied, so later changes to the caller's list show in this group.
	 */
	private static final long serialVersionUID = 1L;

	private final List<InputField> fields;

	public InputFieldGroup(List<InputField> fields) {
		this.fields = fields;
	}

	/** Its fields not hidden. */
	public List<InputField> getVisibleFields() {
		// Builds a new list on each call; the group itself is left unchanged.
		return fields.stream().filter(f -> !f.isHidden()).collect(Collectors.toList());
	}
}
