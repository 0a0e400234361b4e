package com.telbetix.ketchup.dto.comp.tree;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * An object in the web components' JSON: type, parameter and code.
 */
public class KetchupObjDTO {

	private String t;

	private String p;

	private String k;

	/**
	 * Leaves all three fields null. The class has no setters.
	 */
	public KetchupObjDTO() {
	}

	/**
	 * so must not be null.
	 */
	public KetchupObjDTO(TelbetixObject so) {
		this.t = so.getTipo();
		this.p = so.getParametro();
		this.k = so.getCodice();
	}

	public String getT() {
		return t;
	}

	public String getP() {
		return p;
	}

	public String getK() {
		return k;
	}
}
