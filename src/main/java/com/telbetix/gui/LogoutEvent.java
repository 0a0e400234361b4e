package com.telbetix.gui;

/** The user logs out; the module and the sfunction the session was started with go along. */
public class LogoutEvent {

	private String module;

	private String sFunction;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * The property is sFunction, so the accessors keep this spelling.
	 */
	public String getsFunction() {
		return sFunction;
	}

	public void setsFunction(String sFunction) {
		this.sFunction = sFunction;
	}
}
