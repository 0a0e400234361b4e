package com.telbetix.monitor;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;

/**
 * The monitor of the session's requests.
 */
@SessionScoped
public class SessionMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Asks the provider for its traces of the session (issue 6 writes the monitor). */
	public void recoverProviderAndAs400Traces() {
		throw new UnsupportedOperationException("The session monitor comes with issue 6");
	}
}
