package com.telbetix.connection.loocupserver;

import java.io.Serializable;

/**
 * One FUN sent to the provider server and how long its answer took.
 */
public class FunRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fun;

	/**
	 * No unit is fixed here; the value is kept as the creator measured it.
	 */
	private final long elapsedTime;

	public FunRequest(String fun, long elapsedTime) {
		this.fun = fun;
		this.elapsedTime = elapsedTime;
	}

	public String getFun() {
		return fun;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}
}
