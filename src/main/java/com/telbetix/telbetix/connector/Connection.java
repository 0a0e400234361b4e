package com.telbetix.telbetix.connector;

/**
 * The connection of the session to its provider server.
 */
public interface Connection {

	/** The init XML of the connection: its language strings and session variables. */
	String getMetaData();

	void close();
}
