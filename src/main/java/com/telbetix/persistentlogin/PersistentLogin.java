package com.telbetix.persistentlogin;

import java.io.Serializable;

/** A stored stay-connected login: what its module needs to log the user in again. */
public class PersistentLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String serie;

	private final String user;

	private final String password;

	private final String environment;

	private final String loginModule;

	private final String system;

	private final String provider;

	/**
	 * Any value but serie may be null, since the store leaves out null values and gives null for
	 * them.
	 */
	public PersistentLogin(String serie, String user, String password, String environment, String loginModule, String system,
			String provider) {
		this.serie = serie;
		this.user = user;
		this.password = password;
		this.environment = environment;
		this.loginModule = loginModule;
		this.system = system;
		this.provider = provider;
	}

	/** The serie of the cookies that stand for this login. */
	public String getSerie() {
		return serie;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getLoginModule() {
		return loginModule;
	}

	public String getSystem() {
		return system;
	}

	public String getProvider() {
		return provider;
	}
}
