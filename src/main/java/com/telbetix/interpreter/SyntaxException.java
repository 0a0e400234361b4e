package com.telbetix.interpreter;

/**
 * A text that is not a list of Name(value) assignments.
 */
public class SyntaxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so parsers need no throws clause.
	 */
	public SyntaxException(String message) {
		super(message);
	}
}
