package com.telbetix.user.loginModules;

/**
 * The kinds of login module (the property "type" of a module): DIRECT and USRPRF open the
 * provider session with the user's own credentials; FUN and ROLESFUN open it with the module's
 * credentials and check the user with the login FUN; GOOGLE signs the user in through an OAuth
 * proxy.
 */
public enum LoginType {
	/**
	 * Each constant names a value of a module's property type.
	 */
	DIRECT, FUN, GOOGLE, ROLESFUN, USRPRF
}
