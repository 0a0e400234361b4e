/*
 * Redirects every GET on /index to the protected start page when the session manager holds a
 * session, and to the login page otherwise. The original query string is kept on either target.
 * The device kind, read from the User-Agent and Accept headers, chooses between the mobile and web
 * variants.
 */
package com.telbetix.webup.servlets;

import com.telbetix.user.SessionManager;
import com.telbetix.webup.interactive.mobile.UAgentInfo;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/index")
public class Index extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Inject
	private SessionManager sessionManager;


	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		String location = null;
		// This is "" when there is no query and "?a=1" for the query "a=1", so it can always be
		// appended to the target.
		String par = req.getQueryString() == null ? "" : "?" + req.getQueryString();

		if (sessionManager.getLoocupSession() != null) {
			// Smartphones get the mobile page. Every other agent gets the web page.
			location = req.getContextPath() + "/protected/" + (toUAgentInfo(req).detectSmartphone() ? "mobile" : "web") + "/webup.jsf" + par;
		} else {
			// The login page path comes from the session manager, which is given the parsed agent
			// info. The context path is prefixed here.
			location = req.getContextPath() + sessionManager.loginPage(toUAgentInfo(req), true) + par;
		}
		resp.sendRedirect(location);
	}

	private static UAgentInfo toUAgentInfo(HttpServletRequest req) {
		String userAgent = req.getHeader("User-Agent");
		String accept = req.getHeader("Accept");
		return new UAgentInfo(userAgent, accept);
	}

}
