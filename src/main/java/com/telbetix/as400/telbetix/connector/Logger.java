package com.telbetix.as400.telbetix.connector;

/** A logger of the requests sent to the provider, that can be turned on and off. */
public interface Logger {

	void log(Request request);

	/**
	 * Whether log should record requests now; setActive switches it.
	 */
	boolean isActive();

	void setActive(boolean active);
}
