package com.telbetix.sam2.servlet.telbetix.auth;

import java.io.Serializable;
import java.security.Principal;

/** A group (role) of the logged-in user, such as "protected". */
public class GroupImpl implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * The name is kept as given, null included, and getName returns it.
	 */
	public GroupImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
