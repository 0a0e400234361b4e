package com.telbetix.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

/** The descriptions of objects, by login module and object (canonical form). */
@ApplicationScoped
public class DecCache {

	private final Map<String, String> descriptions = new ConcurrentHashMap<>();

	/** The description of the object; null when not known yet. */
	public String get(String loginModuleId, String canonicalForm) {
		// The key joins the login module and the canonical form with "|", so module A and form B
		// give "A|B".
		return descriptions.get(loginModuleId + "|" + canonicalForm);
	}
}
