/*
 * A view-scoped bean that keeps "remember me" logins through three HttpOnly cookies (token, serie,
 * user) backed by the persistent login DAO. persistLogin stores credentials and sends a fresh
 * cookie set. For a session not yet authenticated, doLogin reads the cookies, checks them with the
 * DAO, renews them and logs in through the login module whose name was stored. Logout and
 * connection-error events remove the stored entry and expire the cookies. The bean also backs a
 * list of stored logins searched by username, which is cached until search or delete clears it.
 * Requests and responses come from the current FacesContext, so the methods need an active JSF
 * request.
 */
package com.telbetix.webup.servlets.listeners;

import com.telbetix.annotation.ConnectionError;
import com.telbetix.annotation.UpdatePersistentLogin;
import com.telbetix.login.BasicLoginManager;
import com.telbetix.login.LoginUtils;
import com.telbetix.persistentlogin.LoginCookie;
import com.telbetix.persistentlogin.PersistentLogin;
import com.telbetix.persistentlogin.dao.PersistentLoginDAO;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.FunLogin;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.user.loginModules.RolesFunLogin;
import com.telbetix.webup.config.WebUPConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Named
@ViewScoped
public class PersistentLoginManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Cookie names. retrieveCookie and putCookieInRequest must use the same three.
	 */
	private static final String TOKEN = "token";
	private static final String SERIE = "serie";
	private static final String USER = "user";

	@Inject
	private SessionManager sessionManager;

	@Inject
	private BasicLoginManager basicLoginManager;

	@Inject
	private PersistentLoginDAO persistentLoginDAO;

	@Inject
	private WebUPConfig webUPConfig;

	/**
	 * Cache for getLogins. Null means the list must be reloaded on the next read.
	 */
	private List<PersistentLogin> logins;

	private String usernameOfSearch;

	@Inject
	private LoginUtils loginUtils;

	/**
	 * Handed to the login modules built in generateLoginModule. Events fired on it reach the
	 * onConnectionError observer.
	 */
	@Inject
	@ConnectionError
	Event<LoginModule> connectionErrorEvent;

	public void doLogin() throws IOException, Exception {

		HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

		// Authenticated sessions are skipped, so a valid cookie never triggers a second login.
		if (!sessionManager.isAuthenticated()) {
			LoginCookie cookie = retrieveCookie(req);
			// retrieveCookie already returns null unless all three cookies are present and
			// non-null.
			if ((null != cookie) && (cookie.getToken() != null) && (cookie.getSerie() != null) && (cookie.getUsername() != null)) {
				automaticLogin(cookie);
			}
		}
	}

	public void persistLogin(String username, String password, String environment, String module, String system, String provider) {

		HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		HttpServletResponse res = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();

		// When any of the three cookies is missing, retrieveCookie yields null, and that null is
		// what the DAO receives.
		LoginCookie newCookie = persistentLoginDAO.generateNewCookie(username, password, environment, module, system, provider, retrieveCookie(req));
		putCookieInRequest(res, newCookie);

	}

	/**
	 * Put the cookie in the http response.
	 * 
	 * @param res
	 * @param cookie
	 */
	private void putCookieInRequest(HttpServletResponse res, LoginCookie cookie) {
		String context = FacesContext.getCurrentInstance().getExternalContext().getApplicationContextPath();
		// The Secure flag follows whether this request came over HTTPS, so cookies set on plain
		// HTTP are still sent back over HTTP.
		boolean secure = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).isSecure();

		if (cookie != null) {
			// This is the age in seconds until expiry; an expiration 3,600,000 ms ahead gives
			// 3600. No expiration date gives 0, which makes the browser delete the cookies at
			// once. A date already past gives a negative age, which the servlet API treats as a
			// session-only cookie.
			long age = ((cookie.getExpirationDate() != null) ? (cookie.getExpirationDate().getTime() - (new Date()).getTime()) / 1000 : 0);

			Cookie token = new Cookie(TOKEN, cookie.getToken());
			token.setMaxAge((int) age);
			// The path is the application context path, so the cookies are sent only to this
			// application.
			token.setPath(context);
			token.setHttpOnly(true);
			token.setSecure(secure);
			res.addCookie(token);

			Cookie serie = new Cookie(SERIE, cookie.getSerie());
			serie.setMaxAge((int) age);
			serie.setPath(context);
			serie.setHttpOnly(true);
			serie.setSecure(secure);
			res.addCookie(serie);

			Cookie username = new Cookie(USER, cookie.getUsername());
			username.setMaxAge((int) age);
			username.setPath(context);
			username.setHttpOnly(true);
			username.setSecure(secure);
			res.addCookie(username);
		} else { // logout
			// An age of 0 tells the browser to delete each cookie. The path must match the one
			// used when setting them, or the originals stay.
			Cookie token = new Cookie(TOKEN, "");
			token.setMaxAge(0);
			token.setPath(context);
			res.addCookie(token);

			Cookie serie = new Cookie(SERIE, "");
			serie.setMaxAge(0);
			serie.setPath(context);
			res.addCookie(serie);

			Cookie username = new Cookie(USER, "");
			username.setMaxAge(0);
			username.setPath(context);
			res.addCookie(username);
		}
	}

	private LoginCookie retrieveCookie(HttpServletRequest req) {
		LoginCookie loginCK = null;
		// fetch the authentication data from the request
		String token = null;
		String serie = null;
		String user = null;

		// getCookies returns null when the request carries no cookies, hence the guard.
		Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (null != cookie.getName()) {
					// When a name appears more than once, the last cookie read wins.
					switch (cookie.getName()) {
						case SERIE:
							serie = cookie.getValue();
							break;
						case TOKEN:
							token = cookie.getValue();
							break;
						case USER:
							user = cookie.getValue();
							break;
						default:
							break;
					}
				}
			}
		}

		// All three values are required. Any missing one yields null rather than a partial cookie.
		if (serie != null && token != null && user != null) {
			loginCK = new LoginCookie();
			loginCK.setSerie(serie);
			loginCK.setToken(token);
			loginCK.setUsername(user);
		}
		return loginCK;
	}

	/**
	 * Try to login with the given cookie
	 * 
	 * @param cookie
	 * @throws Exception
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	private void automaticLogin(LoginCookie cookie) throws IOException, Exception {

		// A valid cookie is renewed before logging in. The new set uses the same names and path,
		// so it overwrites the old cookies in the browser.
		if (persistentLoginDAO.isValidCookie(cookie)) {
			PersistentLogin login = persistentLoginDAO.find(cookie);
			HttpServletResponse res = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
			// This is the same DAO call persistLogin makes, fed here with the stored login's
			// fields and the cookie that was presented.
			LoginCookie newCookie = persistentLoginDAO.generateNewCookie(login.getUser(), login.getPassword(), login.getEnvironment(), login.getLoginModule(), login.getSystem(), login.getProvider(), cookie);
			putCookieInRequest(res, newCookie);
			LoginModule module = generateLoginModule(login);
			// When no module matches the stored module name, no login happens, although the
			// cookies have already been renewed.
			if (module != null) {
				// load parameters
				module.loadRequestParameters();
				module.loginModule();
			}
		} else { // Cookie not valid. Delete
			// Only the stored entry is removed. The browser cookies are not touched here.
			persistentLoginDAO.remove(cookie);
		}
	}

	/**
	 * @param login
	 * @return a login module with the persistent loggin info loaded
	 * 
	 */
	@SuppressWarnings("rawtypes")
	private LoginModule generateLoginModule(PersistentLogin login) {

		// All available modules are built, and one is picked by case-insensitive name. When none
		// matches, findAny leaves the result null.
		List<LoginModule> modules = loginUtils.getLoginModules(basicLoginManager, sessionManager, webUPConfig, this, null, null, connectionErrorEvent, null);
		LoginModule module = modules.stream().filter(m -> m.getName().equalsIgnoreCase(login.getLoginModule())).findAny().orElse(null);

		if (module != null) {
			module.setSystem(login.getSystem());
			module.setEnvironment(login.getEnvironment());
			module.setProvider(login.getProvider());

			// DIRECT, USRPRF and GOOGLE take the stored credentials through the common setters,
			// FUN and ROLESFUN through their subclass's fun user setters. Any other type is
			// returned without credentials.
			switch (module.getType()) {
				case DIRECT:
				case USRPRF:
					module.setPassword(login.getPassword());
					module.setUser(login.getUser());
					break;
				case GOOGLE:
					module.setPassword(login.getPassword());
					module.setUser(login.getUser());
					break;
				case FUN:
					((FunLogin) module).setFunPassword(login.getPassword());
					((FunLogin) module).setFunUser(login.getUser());
					break;
				case ROLESFUN:
					((RolesFunLogin) module).setFunPassword(login.getPassword());
					((RolesFunLogin) module).setFunUser(login.getUser());
					break;
				default:
					break;
			}
		}
		return module;
	}

	public List<PersistentLogin> getLogins() {
		// The list is loaded once and reused until search or delete sets it back to null.
		if (logins == null) {
			logins = persistentLoginDAO.findByUsername(getUsernameOfSearch());
		}
		return logins;
	}

	public void setLogins(List<PersistentLogin> logins) {
		this.logins = logins;
	}

	/**
	 * Delete the login corresponding to the authentication cookie
	 */
	@SuppressWarnings("unused")
	public void onLogout(@Observes @UpdatePersistentLogin java.util.Date logoutTime) {
		// The logout date is not read. The stored entry is removed only when all three cookies
		// were present, but the cookies are expired in every case.
		HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		HttpServletResponse res = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();

		LoginCookie cookie = retrieveCookie(req);
		if (null != cookie) {
			persistentLoginDAO.remove(cookie);
		}
		putCookieInRequest(res, null);
	}

	public String getUsernameOfSearch() {
		return usernameOfSearch;
	}

	public void setUsernameOfSearch(String usernameOfSearch) {
		this.usernameOfSearch = usernameOfSearch;
	}

	/**
	 * This only clears the cache. The query runs on the next getLogins call, using the current
	 * usernameOfSearch.
	 */
	public void search() {
		logins = null;
	}

	public void delete(PersistentLogin login) {
		persistentLoginDAO.remove(login);
		// Clearing the cache makes the list reload without the deleted entry.
		search();
	}

	/**
	 * subscribe to ConnectionError event and delete the authentication
	 * information in case of error
	 * 
	 * @param module
	 */
	@SuppressWarnings("unused")
	public void onConnectionError(@Observes @ConnectionError LoginModule module) {
		// These are the same steps as onLogout, so after a connection error the next visit needs a
		// normal login.
		HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		HttpServletResponse res = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();

		LoginCookie cookie = retrieveCookie(req);
		if (null != cookie) {
			persistentLoginDAO.remove(cookie);
		}
		putCookieInRequest(res, null);
	}
}
