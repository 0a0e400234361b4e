package com.telbetix.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

/** The user variables read from the provider, kept by provider session code. */
@ApplicationScoped
public class UserVariablesCache {

	/**
	 * Application scoped and concurrent, because every session reads and writes the same map.
	 */
	private final Map<String, Map<String, String>> variables = new ConcurrentHashMap<>();

	/** The variables of the session; null when they have not been read yet. */
	public Map<String, String> get(String sessionCode) {
		return variables.get(sessionCode);
	}

	public void put(String sessionCode, Map<String, String> userVariables) {
		// A null code or map throws, because ConcurrentHashMap takes no null keys or values.
		variables.put(sessionCode, userVariables);
	}
}
