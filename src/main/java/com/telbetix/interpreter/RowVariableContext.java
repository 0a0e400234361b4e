/*
 * Exposes one row's cells as variables, each column code mapped to its cell's code, and leaves
 * names it lacks to the parent context given by setParentVariableContext.
 */
package com.telbetix.interpreter;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The variables of one row: each cell's code under its column code, over a parent context.
 */
public class RowVariableContext implements VariableContext, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> variables = new HashMap<>();

	private VariableContext parent;

	/**
	 * A null cell code is stored but reads as absent, so findValue then asks the parent; a column
	 * code put again keeps the last code.
	 */
	public void putAllObjects(Map<String, TelbetixObject> objects) {
		objects.forEach((k, v) -> variables.put(k, v.getCodice()));
	}

	@Override
	public Map<String, String> getVariables() {
		return variables;
	}

	@Override
	public VariableContext getParentVariableContext() {
		return parent;
	}

	@Override
	public void setParentVariableContext(VariableContext parent) {
		this.parent = parent;
	}
}
