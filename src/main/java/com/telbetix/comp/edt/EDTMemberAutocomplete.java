package com.telbetix.comp.edt;

import java.io.Serializable;

/**
 * A library, file or member offered to the editor's fields: its name.
 */
public class EDTMemberAutocomplete implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name itself, so it is null until a name is set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
