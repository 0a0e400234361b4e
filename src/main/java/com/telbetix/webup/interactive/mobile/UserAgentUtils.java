/*
 * Builds a UAgentInfo from a servlet request's User-Agent and Accept headers.
 */
package com.telbetix.webup.interactive.mobile;

import javax.servlet.http.HttpServletRequest;

public class UserAgentUtils {

	private UserAgentUtils() {
	}

	public static UAgentInfo toUAgentInfo(HttpServletRequest req) {
		return new UAgentInfo(req.getHeader("User-Agent"), req.getHeader("Accept"));
	}
}
