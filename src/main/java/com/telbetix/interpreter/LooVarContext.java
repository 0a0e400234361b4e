/*
 * Holds the session's variables in a concurrent map and sits at the root of every chain of
 * contexts: its parent is always null, so a lookup through findValue stops here.
 */
package com.telbetix.interpreter;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session's variables: the root of every context.
 */
public class LooVarContext implements VariableContext, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> variables = new ConcurrentHashMap<>();

	@Override
	public Map<String, String> getVariables() {
		return variables;
	}

	@Override
	public VariableContext getParentVariableContext() {
		return null;
	}

	@Override
	public void setParentVariableContext(VariableContext parent) {
		throw new UnsupportedOperationException("The session context has no parent");
	}

	@Override
	public void put(String name, String value) {
		// ConcurrentHashMap refuses null values, so a null value removes the name instead, and a
		// later get returns null for it.
		if (value == null) {
			variables.remove(name);
		} else {
			variables.put(name, value);
		}
	}

	@Override
	public String toString() {
		return "LooVarContext";
	}
}
