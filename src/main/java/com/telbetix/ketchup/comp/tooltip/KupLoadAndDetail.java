/*
 * Pairs a UI component with a string parameter map and exposes typed views over fixed keys such as
 * t, p, k, fieldName, rowId and colId. Every accessor reads through a lazily created map, so an
 * instance built with null params answers null for each key instead of failing. The t/p/k values
 * can also be turned into a TelbetixObject, with missing trailing values shifted right under an
 * "OG" type.
 */
package com.telbetix.ketchup.comp.tooltip;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Simple DTO that wraps t/p/k values.
 */
public class KupLoadAndDetail {

	private Map<String, String> params;

	private TelbetixUIComponent component;

	public KupLoadAndDetail(TelbetixUIComponent component, Map<String, String> params) {
		this.component = component;
		this.params = params;
	}

	// GETTERS / SETTERS //
	// /////////////////////////////////////////////////////////////////////////////////

	public TelbetixUIComponent getComponent() {
		return component;
	}

	public void setComponent(TelbetixUIComponent component) {
		this.component = component;
	}

	/**
	 * Returns the same map the key getters read, so entries put into it are seen by them.
	 */
	public Map<String, String> getEventParametersMap() {
		return getParams();
	}

	// MAIN //
	// /////////////////////////////////////////////////////////////////////////////////

	public String getT() {
		return getParams().get("t");
	}

	public String getP() {
		return getParams().get("p");
	}

	public String getK() {
		return getParams().get("k");
	}

	public String getFieldName() {
		return getParams().get("fieldName");
	}

	public String getKey() {
		return getParams().get("key");
	}

	public String getRowId() {
		return getParams().get("rowId");
	}

	public String getColId() {
		return getParams().get("colId");
	}

	public String getIsWebupMenuAcc() {
		String tmp = getParams().get("isWebupMenuAcc");
		return tmp == null ? "" : tmp;
	}

	public boolean isWebupMenuAcc() {
		// "S" in any case counts as true; otherwise Boolean.valueOf applies, so "true" in any case
		// is true, while "", "N" or a missing key give false.
		return getIsWebupMenuAcc().equalsIgnoreCase("S") ? true : Boolean.valueOf(getIsWebupMenuAcc());
	}

	public TelbetixObject getTelbetixObject() {
		String t = getT();
		String p = getP();
		String k = getK();

		// Without a k the given values are shifted into an "OG" object
		if (StringUtils.isBlank(k)) {
			if (StringUtils.isBlank(p)) {
				k = t;
				t = "OG";
			} else {
				k = p;
				p = t;
				t = "OG";			
			}
		}
		return new TelbetixObject(t, p, k);
	}

	// PRIVATE //
	// /////////////////////////////////////////////////////////////////////////////////

	private Map<String, String> getParams() {
		// Lazy creation keeps every getter null-safe when the constructor got a null map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}


}
