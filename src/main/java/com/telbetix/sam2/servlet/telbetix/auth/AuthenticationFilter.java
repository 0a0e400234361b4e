package com.telbetix.sam2.servlet.telbetix.auth;

import com.telbetix.user.SessionManager;
import com.telbetix.webup.interactive.mobile.UserAgentUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Lets into /protected/* only a session that holds a logged-in user; any other request goes to the
 * login page (a JSF AJAX request is told to go there).
 */
@WebFilter(filterName = "authentication", urlPatterns = { "/protected/*" })
public class AuthenticationFilter implements Filter {

	@Inject
	private SessionManager sessionManager;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// getSession(false) keeps an unauthenticated request from creating a session just to be
		// checked.
		HttpSession session = req.getSession(false);
		if (session != null && session.getAttribute(SessionManager.AUTHENTICATED_USER_KEY) != null) {
			chain.doFilter(request, response);
			// Returning here keeps the login redirect from also being written after the chain has
			// answered.
			return;
		}
		HttpServletResponse res = (HttpServletResponse) response;
		String login = req.getContextPath() + sessionManager.loginPage(UserAgentUtils.toUAgentInfo(req), true);
		// Faces-Request partial/ajax marks a JSF AJAX call, whose script follows the redirect
		// element of a partial response, not an HTTP redirect.
		if ("partial/ajax".equals(req.getHeader("Faces-Request"))) {
			res.setContentType("text/xml");
			res.setCharacterEncoding("UTF-8");
			res.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\"" + login
					+ "\"/></partial-response>");
		} else {
			res.sendRedirect(login);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}
}
