/*
 * One Name(value) pair as AssigmentExecutor.compile reads it: the name and the text inside the
 * outer parentheses, each kept as a Token. Only this package can create them, since both
 * constructors are package-private.
 */
package com.telbetix.interpreter.assignments;

import java.io.Serializable;

/**
 * One Name(value) assignment.
 */
public class VariableAssignment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** A piece of the assignment's text. */
	public static class Token implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String value;

		Token(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final Token variableName;

	private final Token variableValue;

	VariableAssignment(String name, String value) {
		this.variableName = new Token(name);
		this.variableValue = new Token(value);
	}

	public Token getVariableName() {
		return variableName;
	}

	public Token getVariableValue() {
		return variableValue;
	}
}
