package com.telbetix.user.loginModules;

/** ROLESFUN: as FUN, with a login FUN that answers the user's roles, one a row. */
public class RolesFunLogin extends FunLogin {

	/**
	 * Kept at 1 so serialized sessions still read after changes.
	 */
	private static final long serialVersionUID = 1L;
}
