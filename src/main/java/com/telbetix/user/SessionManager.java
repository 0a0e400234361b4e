package com.telbetix.user;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.webup.interactive.mobile.UAgentInfo;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

/**
 * The state of one user's HTTP session: its provider session, its login and its view mode.
 */
@Named
@SessionScoped
public class SessionManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String WEB_LOGIN_PAGE = "web/webuplogin";

	private static final String MOBILE_LOGIN_PAGE = "mobile/webuplogin";

	private LoocupSession loocupSession;

	public LoocupSession getLoocupSession() {
		return loocupSession;
	}

	public void setLoocupSession(LoocupSession loocupSession) {
		this.loocupSession = loocupSession;
	}

	/**
	 * The login page for the browser: the mobile one for smartphones. Full: the path from the
	 * context root; else the short form, relative to /views/.
	 */
	public String loginPage(UAgentInfo info, boolean full) {
		String page = info.detectSmartphone() ? MOBILE_LOGIN_PAGE : WEB_LOGIN_PAGE;
		return full ? "/views/" + page + ".jsf" : page;
	}

	public String getWebLoginPage() {
		return "/views/" + WEB_LOGIN_PAGE + ".jsf";
	}

	public String getShortWebLoginPage() {
		return WEB_LOGIN_PAGE;
	}

	public String getShortMobileLoginPage() {
		return MOBILE_LOGIN_PAGE;
	}
}
