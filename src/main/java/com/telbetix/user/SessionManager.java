package com.telbetix.user;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.LooVar;
import com.telbetix.annotation.UpdatePersistentLogin;
import com.telbetix.authentication.WebUPUser;
import com.telbetix.comp.login.listener.LoginEvent;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.connection.annotation.XmlCache;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.LoocupSession.Device;
import com.telbetix.connection.loocupserver.ProviderProtocolHandler;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.gui.LogoutEvent;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.monitor.SessionMonitor;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.webui.WebUPProvider;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.config.WebupProtocolSettings;
import com.telbetix.webup.interactive.mobile.UAgentInfo;
import com.telbetix.webup.interactive.mobile.UserAgentUtils;

import it.zenviro.comp.gui.Webup;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.XmlElements;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The state of one user's HTTP session: its provider session, its login and its view mode.
 */
@Named
@SessionScoped
public class SessionManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Paths relative to /views/ without ".jsf"; loginPage and getWebLoginPage add both.
	 */
	private static final String WEB_LOGIN_PAGE = "web/webuplogin";

	private static final String MOBILE_LOGIN_PAGE = "mobile/webuplogin";

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionManager.class);

	/**
	 * Null until a provider session is opened, and again after logout.
	 */
	private LoocupSession loocupSession;

	/**
	 * W until setDeviceType is called. It is passed to every provider session opened afterwards.
	 */
	private Device deviceType = Device.W;

	/**
	 * False, so caching is off until it is set.
	 */
	private boolean forceCacheFun;

	public LoocupSession getLoocupSession() {
		return loocupSession;
	}

	public void setLoocupSession(LoocupSession loocupSession) {
		this.loocupSession = loocupSession;
	}

	/**
	 * Opens a session on the provider server for the user, on that system and environment, and
	 * keeps it as the session's provider session.
	 *
	 * @return false when the server refuses the user
	 */
	public boolean createTelbetixProviderSession(String system, String user, String password, String env, String provider,
			Boolean httpsSelfSigned, String encodingName, String protocol, String baseResourceURL)
			throws NoSuchAlgorithmException, IOException {
		// The new session replaces the current one only once the server accepts it. On a refusal
		// the current one stays.
		LoocupSession session = new LoocupSession();
		session.setAs400(system);
		session.setUserAS400(user);
		session.setPassword(password);
		session.setEnvAS400(env);
		session.setTelbetixProvider(provider);
		session.setHTTPSSelfSigned(httpsSelfSigned);
		session.setTelbetixEncoding(encodingName);
		session.setProtocol(protocol);
		session.setBaseResourceURL(baseResourceURL);
		session.setDevice(deviceType);
		ProviderResponse response = TelbetixProviderCall.openSession(session);
		// Any answer type other than OK counts as a refusal, and its reason goes only to the log.
		if (response.getType() != ProviderResponseType.OK) {
			LOGGER.warn("Provider session refused for {}: {}", user, TelbetixProviderCall.errorText(response));
			return false;
		}
		// Only Expired equal to "yes", in any case, marks the password expired. An absent
		// attribute reads as "" and so leaves it unexpired.
		Element answer = XmlElements.parse(response.getText());
		session.setSessionCode(answer.getAttribute("Code"));
		session.setPasswordExpired("yes".equalsIgnoreCase(answer.getAttribute("Expired")));
		// This is assigned last, so if parsing the answer throws, the previous session stays in
		// place.
		this.loocupSession = session;
		return true;
	}

	/**
	 * Opens on the provider the session of an environment switch: the new session gets its code;
	 * a refusal shows as an error message.
	 */
	public void onEnvironmentSwitch(@Observes LoginEvent event) throws NoSuchAlgorithmException, IOException {
		// Other logins are left to their own handling; only an environment switch opens a session
		// here.
		if (!event.isEnvironmentSwitching()) {
			return;
		}
		LoocupSession s = event.getLoocupSession();
		// The new session is opened with all the settings of the event's session, its new
		// environment included.
		if (createTelbetixProviderSession(s.getAs400(), s.getUserAS400(), s.getPassword(), s.getEnvAS400(), s.getTelbetixProvider(),
				s.getHTTPSSelfSigned(), s.getTelbetixEncoding(), s.getProtocol(), s.getBaseResourceURL())) {
			// The call above stored a new LoocupSession. Its code is copied onto the event's
			// session, which then replaces it, so the session kept is the event's own object.
			s.setSessionCode(loocupSession.getSessionCode());
			loocupSession = s;
		} else {
			// On a refusal loocupSession stays as it was. This must run within a JSF request,
			// since the message goes to the current FacesContext.
			FacesContext.getCurrentInstance().addMessage(null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "Environment switch", "The environment " + s.getEnvAS400() + " refused the user"));
		}
	}

	/** Closes the provider session on the server. */
	public void closeConnection(LoocupSession session) {
		// A failed logout is only logged, so onLogout still invalidates the session and redirects.
		try {
			TelbetixProviderCall.logout(session);
		} catch (NoSuchAlgorithmException | IOException e) {
			LOGGER.warn("Provider logout failed: {}", e.getMessage());
		}
	}

	/** Whether the provider session was opened with a password that has expired. */
	public boolean isPasswordExpiredSession() {
		// False when there is no provider session.
		return loocupSession != null && loocupSession.isPasswordExpired();
	}

	public Device getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Device deviceType) {
		this.deviceType = deviceType;
	}

	/** Whether the answers of the session's FUNs are cached. */
	public boolean isForceCacheFun() {
		return forceCacheFun;
	}

	public void setForceCacheFun(boolean forceCacheFun) {
		this.forceCacheFun = forceCacheFun;
	}

	/**
	 * The login page for the browser: the mobile one for smartphones. Full: the path from the
	 * context root; else the short form, relative to /views/.
	 */
	public String loginPage(UAgentInfo info, boolean full) {
		// Only a browser detected as a smartphone gets the mobile page. Full gives
		// "/views/mobile/webuplogin.jsf", short gives "mobile/webuplogin".
		String page = info.detectSmartphone() ? MOBILE_LOGIN_PAGE : WEB_LOGIN_PAGE;
		return full ? "/views/" + page + ".jsf" : page;
	}

	public String getWebLoginPage() {
		// This is always the web page, whatever the browser.
		return "/views/" + WEB_LOGIN_PAGE + ".jsf";
	}

	public String getShortWebLoginPage() {
		return WEB_LOGIN_PAGE;
	}

	public String getShortMobileLoginPage() {
		return MOBILE_LOGIN_PAGE;
	}

	/* The login: who is logged in, through which module, and what the session is to show first. */

	/** The HTTP session attribute that holds the logged-in WebUPUser. */
	public static final String AUTHENTICATED_USER_KEY = "it.zenviro.sam2.telbetix.AUTHENTICATED_USER_KEY";

	/**
	 * Its observers receive the time of the logout.
	 */
	@Inject
	@UpdatePersistentLogin
	private Event<Date> updatePersistentLoginEvent;

	private LoginModule loginModule;

	/**
	 * Null until the login form chooses a view; until then isWeb decides by the browser.
	 */
	private Boolean mobileView;

	private boolean devModeEnabled;

	private boolean testModeEnabled;

	private String fun;

	private String sfunction;

	private boolean embedded;

	private String externalVariables;

	/**
	 * Null unless an external login sets it. onLogout adds it as the errors parameter.
	 */
	private String errors;

	private Map<String, String[]> requestParms;

	public static void invalidateSession() {
		// Needs a FacesContext, so it must be called within a JSF request.
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
	}

	/** The logged-in user of the current request's session; null when none. */
	public WebUPUser getLoggedUser() {
		FacesContext fc = FacesContext.getCurrentInstance();
		// Also null outside a JSF request, where there is no FacesContext.
		return fc == null ? null : (WebUPUser) fc.getExternalContext().getSessionMap().get(AUTHENTICATED_USER_KEY);
	}

	public boolean isAuthenticated() {
		return getLoggedUser() != null;
	}

	public LoginModule getLoginModule() {
		return loginModule;
	}

	public void setLoginModule(LoginModule loginModule) {
		this.loginModule = loginModule;
	}

	public String getLoginModuleName() {
		return loginModule == null ? null : loginModule.getName();
	}

	/** Whether a user is logged in, with a provider session, through that module. */
	public boolean isAlreadyLogged(String moduleName) {
		// Module names compare without case, and a null name never counts as logged in.
		return isAuthenticated() && loocupSession != null && moduleName != null && moduleName.equalsIgnoreCase(getLoginModuleName());
	}

	/** Sends the browser to the main page. */
	public void doRedirect() throws IOException {
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		// For context "/app" on the web view this gives "/app/protected/web/webup.jsf".
		// AuthenticationFilter lets that through only once the user attribute is in the session.
		ec.redirect(ec.getRequestContextPath() + "/protected/" + (isWeb() ? "web" : "mobile") + "/webup.jsf");
	}

	/** The FUN the login asked to show first. */
	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}

	/** The start FUN the login asked for. */
	public String getSfunction() {
		return sfunction;
	}

	public void setSfunction(String sfunction) {
		this.sfunction = sfunction;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setExternalVariables(String externalVariables) {
		this.externalVariables = externalVariables;
	}

	/** The error codes of an external login, comma separated; the logout passes them to the login page. */
	public void setErrors(String errors) {
		this.errors = errors;
	}

	public Map<String, String[]> getRequestParms() {
		return requestParms;
	}

	public void setRequestParms(Map<String, String[]> requestParms) {
		this.requestParms = requestParms;
	}

	/** The view chosen on the login form: true for the mobile pages, false for the web ones. */
	public void setSwitchViewMode(boolean mobile) {
		// Once set, this choice overrides the browser detection for the rest of the session.
		this.mobileView = mobile;
	}

	/** "WEB" or "MOBILE": the pages the session shows. */
	public String getRenderedMode() {
		return isWeb() ? "WEB" : "MOBILE";
	}

	/** Whether the session shows the web pages: as chosen on the login form, else unless the browser is a smartphone. */
	public boolean isWeb() {
		if (mobileView != null) {
			return !mobileView;
		}
		FacesContext fc = FacesContext.getCurrentInstance();
		// With no FacesContext the answer is web.
		return fc == null || !UserAgentUtils.toUAgentInfo((HttpServletRequest) fc.getExternalContext().getRequest()).detectSmartphone();
	}

	public boolean isMobile() {
		return !isWeb();
	}

	public boolean isDevModeEnabled() {
		return devModeEnabled;
	}

	public void setDevModeEnabled(boolean devModeEnabled) {
		this.devModeEnabled = devModeEnabled;
	}

	/* The session's own switches of the tools that dev mode turns on (terminal devmode). */

	private boolean spotLightEnabled;

	private boolean menubarEnabled;

	private boolean objectNavigationEnabled;

	private boolean rightButtonEnabled;

	private boolean editorAllowToSaveEnabled;

	/**
	 * The left menu starts shown. The other switches start off.
	 */
	private boolean showLeftObjectMenu = true;

	public void setSpotLightEnabled(boolean spotLightEnabled) {
		this.spotLightEnabled = spotLightEnabled;
	}

	public void setMenubarEnabled(boolean menubarEnabled) {
		this.menubarEnabled = menubarEnabled;
	}

	public void setObjectNavigationEnabled(boolean objectNavigationEnabled) {
		this.objectNavigationEnabled = objectNavigationEnabled;
	}

	public void setRightButtonEnabled(boolean rightButtonEnabled) {
		this.rightButtonEnabled = rightButtonEnabled;
	}

	public void setEditorAllowToSaveEnabled(boolean editorAllowToSaveEnabled) {
		this.editorAllowToSaveEnabled = editorAllowToSaveEnabled;
	}

	/** Whether the page shows its left menu (the main menu open). */
	public boolean isShowLeftObjectMenu() {
		return showLeftObjectMenu;
	}

	public void setShowLeftObjectMenu(boolean showLeftObjectMenu) {
		this.showLeftObjectMenu = showLeftObjectMenu;
	}

	/** Whether the session is in test mode. */
	public boolean isTestModeEnabled() {
		return testModeEnabled;
	}

	public void setTestModeEnabled(boolean testModeEnabled) {
		this.testModeEnabled = testModeEnabled;
	}

	/**
	 * Ends the session on logout: drops the stay-connected login, closes the provider session,
	 * invalidates the HTTP session and goes to the login page of the module the session started
	 * with (with its sfunction and the errors of an external login).
	 */
	public void onLogout(@Observes LogoutEvent event) throws IOException {
		// Fired first, while the session and its beans still exist, before anything is closed or
		// invalidated.
		updatePersistentLoginEvent.fire(new Date());
		if (loocupSession != null) {
			closeConnection(loocupSession);
			// Cleared so that the closed session is not used or closed again.
			loocupSession = null;
		}
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		// The page is chosen before the invalidation below, since isWeb reads this session's view
		// choice.
		StringBuilder page = new StringBuilder(ec.getRequestContextPath() + "/views/" + (isWeb() ? WEB_LOGIN_PAGE : MOBILE_LOGIN_PAGE) + ".jsf");
		// Null or empty values are left out. The first value kept opens the query with "?" and the
		// rest use "&". A module "A b" alone gives "...webuplogin.jsf?mod=A+b".
		String[][] params = { { "mod", event.getModule() }, { "sfunction", event.getsFunction() }, { "errors", errors } };
		for (String[] p : params) {
			if (p[1] != null && !p[1].isEmpty()) {
				page.append(page.indexOf("?") < 0 ? '?' : '&').append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		}
		// The session is invalidated before the redirect, so the browser reaches the login page
		// with the old session gone.
		ec.invalidateSession();
		ec.redirect(page.toString());
	}

	/* The page of the session, its settings and variables. */

	@Inject
	private WebUPConfig webUPConfig;

	/**
	 * Instance resolves the bean at each get(), not once at injection.
	 */
	@Inject
	private Instance<WebUPProvider> webUPProvider;

	@Inject
	@LooVar
	private Instance<VariableContext> looVar;

	@Inject
	private Instance<SessionMonitor> sessionMonitor;

	public WebUPConfig getWebUPConfig() {
		return webUPConfig;
	}

	public Webup getWebup() {
		// Resolved again on every call through the Instance.
		return webUPProvider.get().getWebup();
	}

	/** The session's variables. */
	public VariableContext getLooVar() {
		return looVar.get();
	}

	public SessionMonitor getSessionMonitor() {
		return sessionMonitor.get();
	}

	/** The settings of the login module's provider protocol. */
	public WebupProtocolSettings getProtocolSettings() {
		// A new settings object is made on every call. With no provider session, null is passed as
		// the protocol.
		return new WebupProtocolSettings(ProviderProtocolHandler.of(loocupSession == null ? null : loocupSession.getProtocol()),
				webUPConfig.properties());
	}

	/** The logged-in user, for injection; null when none. */
	@Produces
	@Current
	public WebUPUser getCurrentUser() {
		return getLoggedUser();
	}

	/** Whether the provider's answers come from cached XML. */
	@Produces
	@XmlCache
	public Boolean isXmlCacheEnabled() {
		// False when there is no provider session.
		return loocupSession != null && loocupSession.isCacheXml();
	}

	/* The command boxes' services. */

	private Boolean splDefaultServiceExists;

	private Boolean splDefaultCmdServiceExists;

	/** Whether the default service of the command boxes exists; null until asked. */
	public Boolean getSplDefaultServiceExists() {
		return splDefaultServiceExists;
	}

	public void setSplDefaultServiceExists(Boolean splDefaultServiceExists) {
		this.splDefaultServiceExists = splDefaultServiceExists;
	}

	/** The service that runs a command typed in a command box: splDefaultCmdService of the configuration. */
	public String getSplDefaultCmdService() {
		// LOCSPL_01 when the configuration doesn't set splDefaultCmdService.
		return webUPConfig.properties().getProperty("splDefaultCmdService", "LOCSPL_01");
	}

	/** Whether that service exists, asked once. */
	public boolean getSplDefaultCmdServiceExists() {
		if (splDefaultCmdServiceExists == null) {
			// Asked of the server at most once per session, and both true and false are kept. With
			// the default service the object asked for is "OJ;*PGM;LOCSPL_01".
			splDefaultCmdServiceExists = funUtilityDAO.get().existsObject(new TelbetixObject("OJ;*PGM;" + getSplDefaultCmdService()));
		}
		return splDefaultCmdServiceExists;
	}

	/**
	 * Resolved at first use by getSplDefaultCmdServiceExists through the Instance.
	 */
	@Inject
	private Instance<FunUtilityDAO> funUtilityDAO;
}
