package com.telbetix.authentication;

import com.telbetix.sam2.servlet.telbetix.auth.GroupImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user, kept in the HTTP session: the name, the properties the login gave it
 * (*WebUser.&lt;column&gt;) and its groups.
 */
public class WebUPUser implements Serializable {

	/**
	 * The user is kept in the HTTP session, so the property values and the groups must be
	 * serializable too.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;

	private final Map<String, Object> properties = new HashMap<>();

	private final List<GroupImpl> groups = new ArrayList<>();

	public WebUPUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live map, not a copy: the login fills the user's properties through it.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public List<GroupImpl> getGroups() {
		return groups;
	}
}
