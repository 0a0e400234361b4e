/*
 * Holds a list of editor format elements, stored and returned as the same reference.
 */
package com.telbetix.field.edt;

import java.util.List;

public class EdtFormat {

	private List<EdtFormatElem> elements;

	public List<EdtFormatElem> getElements() {
		return elements;
	}

	public void setElements(List<EdtFormatElem> elements) {
		this.elements = elements;
	}

}
