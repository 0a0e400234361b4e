package com.telbetix.user.loginModules;

/** USRPRF: the user's profile on the business system opens the provider session, as DIRECT does. */
public class UserProfileLogin extends DirectLogin {

	/**
	 * Kept at 1 so serialized sessions still read after changes.
	 */
	private static final long serialVersionUID = 1L;
}
