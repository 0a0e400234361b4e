package com.telbetix.ketchup.dto.comp.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * A cell in the web components' JSON: its object and the text it shows.
 */
public class KetchupCellDTO {

	private final KetchupObjDTO obj;

	private final String value;

	public KetchupCellDTO(TelbetixObject so) {
		this.obj = new KetchupObjDTO(so);
		// Falls back to the code only for null or empty text; text of only spaces is kept.
		// Example: text "" and code "A1" give "A1".
		this.value = so.getTesto() == null || so.getTesto().isEmpty() ? so.getCodice() : so.getTesto();
	}

	public KetchupObjDTO getObj() {
		return obj;
	}

	public String getValue() {
		return value;
	}
}
