package com.telbetix.connection.loocupserver;

import java.io.Serializable;

/**
 * A session opened on the provider server.
 */
public class LoocupSession implements Serializable {

	private static final long serialVersionUID = 1L;

}
