package com.telbetix.comp.login.listener;

import com.telbetix.connection.loocupserver.LoocupSession;

/**
 * A user logged in or out (see the qualifiers Login and Logout), or the session moved to another
 * environment.
 */
public class LoginEvent {

	private final String sessionId;

	private final String user;

	/**
	 * Null unless set after construction.
	 */
	private LoocupSession loocupSession;

	/**
	 * False unless set, as for a plain login or logout.
	 */
	private boolean environmentSwitching;

	public LoginEvent(String sessionId, String user) {
		this.sessionId = sessionId;
		this.user = user;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUser() {
		return user;
	}

	public LoocupSession getLoocupSession() {
		return loocupSession;
	}

	public void setLoocupSession(LoocupSession loocupSession) {
		this.loocupSession = loocupSession;
	}

	public boolean isEnvironmentSwitching() {
		return environmentSwitching;
	}

	public void setEnvironmentSwitching(boolean environmentSwitching) {
		this.environmentSwitching = environmentSwitching;
	}
}
