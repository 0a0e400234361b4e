package it.zenviro.webapp.model;

/** A failure of the application's own rules, with the text that tells it. */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The exception is unchecked, so throwing methods need not declare it. It carries only the
	 * message, with no cause.
	 */
	public ApplicationException(String message) {
		super(message);
	}
}
