/*
 * Base class for the login modules. It holds one module's settings in a Properties object and
 * turns them into connection parameters, provider, encoding, colour and visibility. login() and
 * loginExternal() first copy the request's parameters and device type into the shared
 * SessionManager, then hand off to the subclass's loginModule() or loginModuleExternal(). The
 * subclass either opens a provider session with the end user's own credentials (getConnection with
 * two arguments), or opens one with the module's configured account and checks the user by running
 * a FUN (getConnection with three arguments). A successful check stores the authenticated
 * WebUPUser in the HTTP session map, where getRedirectPage and getWebUPUser look for it.
 */
package com.telbetix.user.loginModules;

import com.telbetix.authentication.WebUPUser;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.login.BasicLoginManager;
import com.telbetix.login.LoginUtils;
import com.telbetix.sam2.servlet.telbetix.auth.GroupImpl;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.encoding.TelbetixEncoding;
import com.telbetix.webup.encoding.TelbetixEncodings;
import com.telbetix.webup.interactive.mobile.UAgentInfo;
import com.telbetix.webup.interactive.mobile.UserAgentUtils;
import com.telbetix.webup.servlets.listeners.PersistentLoginManager;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.model.ApplicationException;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoginModule implements Serializable {

	public enum AccessType {
		EXTERNAL, FORM
	}

	/**
	 * Returns null outside a JSF request, for example while the class is being initialised on a
	 * thread with no current FacesContext.
	 */
	protected static ExternalContext getExternalContext() {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		return (null == facesContext) ? null : facesContext.getExternalContext();
	}

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginModule.class);

	/**
	 * Computed once, when the class is loaded; the two absolute landing pages below are built from
	 * it and are used only by the EXTERNAL branch of getRedirectPage.
	 */
	public static final String APP_CONTEXT_PATH = (null == getExternalContext()) ? null
			: getExternalContext().getApplicationContextPath();
	private static final String IF_LOGGED_MOBPAGE = APP_CONTEXT_PATH + "/protected/mobile/webup.jsf";
	private static final String IF_LOGGED_WEBPAGE = APP_CONTEXT_PATH + "/protected/web/webup.jsf";

	/**
	 * Injected by CDI; executeFun sends the formatted FUN through it.
	 */
	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	private static final String PERSISTENT_LOGIN_PROPERTY = "persistentLoginActivated";

	/**
	 * Cached by getRedirectPage: once it is non-null it is returned as is, so later changes in
	 * session state do not move the target.
	 */
	private String redirectPage;

	private String redirectPageExternal;

	private String var;

	private String Sfunction;

	private String fun;

	private SessionManager sessionManager;

	private WebUPConfig webUPConfig;

	/**
	 * Backing store for most of this module's settings; many getters and setters below read and
	 * write it by key instead of using fields.
	 */
	protected Properties prop = new Properties();

	private String name;

	private String callBack;

	private String user;

	private String password;

	private String environment;

	private String environmentFromUrl;

	private String system;

	private String provider;

	private boolean embedded;

	private boolean persistentLogin;

	private String visibility;

	private String hash;

	Event<LoginModule> connectionErrorEvent;

	/**
	 * Set from outside when the login page named this module explicitly; it enables "trueIf..."
	 * visibility and the *RequestModule variable.
	 */
	private Boolean moduleNameDeclaredInRequest = false;

	private boolean passwordExpiredModule;

	private boolean providerEditable;

	private PersistentLoginManager persistentLoginManager;

	private BasicLoginManager basicLoginManager;

	public boolean getPersistentLogin() {
		return persistentLogin;
	}

	public void setPersistentLogin(boolean persistentLogin) {
		this.persistentLogin = persistentLogin;
	}

	public PersistentLoginManager getPersistentLoginManager() {
		return persistentLoginManager;
	}

	public void setPersistentLoginManager(PersistentLoginManager persistentLoginManager) {
		this.persistentLoginManager = persistentLoginManager;
	}

	public BasicLoginManager getBasicLoginManager() {
		return basicLoginManager;
	}

	public void setBasicLoginManager(BasicLoginManager basicLoginManager) {
		this.basicLoginManager = basicLoginManager;
	}

	/**
	 * Any case of "true" enables persistent login; a missing key or any other value disables it.
	 */
	public boolean isPersistentLoginActivated() {
		String activePersistentLogin = prop.getProperty(PERSISTENT_LOGIN_PROPERTY);
		return activePersistentLogin != null && "true".equalsIgnoreCase(activePersistentLogin);
	}

	/**
	 * The returned flag covers only the fun argument; checkConnectionParams still runs so its log
	 * lines and page messages appear, but its own result is not combined in.
	 */
	public boolean checkConnectionFUNParams(String fun) {
		boolean checked = true;
		if (fun == null) {
			LOGGER.error("Login fun is not defined");
			FacesContext.getCurrentInstance().addMessage("msg",
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "Configuration error", "Fun is not defined"));
			checked = false;
		}

		checkConnectionParams();

		return checked;
	}

	/**
	 * 
	 * @return is a TelbeTix connection is configured = Sme.UP Provider is present,
	 *         User is present and Password is present
	 * 
	 */
	public boolean checkConnectionParams() {
		// Runs every check rather than stopping at the first failure, so the page shows one
		// message for each missing setting.
		boolean checked = true;
		if (getProvider() == null) {
			LOGGER.error("WebUP login needs Sme.UP Provider!");
			FacesContext.getCurrentInstance().addMessage("msg", new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Configuration error", "WebUP login needs Sme.UP Provider!"));
			checked = false;
		}
		if (prop.getProperty("user") == null) {
			LOGGER.error("Fun user is not defined");
			FacesContext.getCurrentInstance().addMessage("msg",
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "Configuration error", "User is not defined"));
			checked = false;
		}
		if (prop.getProperty("password") == null) {
			LOGGER.error("Fun password is not defined");
			FacesContext.getCurrentInstance().addMessage("msg",
					new FacesMessage(FacesMessage.SEVERITY_ERROR, "Configuration error", "Password is not defined"));
			checked = false;
		}
		return checked;
	}

	/**
	 * Each cell of each row becomes a user property named "*WebUser." plus the column key, holding
	 * the cell's code; if two rows have the same column, the later row's value wins.
	 */
	protected void createWebUPUser(String username, TelbetixTable st) {
		WebUPUser u = new WebUPUser(username);
		if (!st.getRows().isEmpty()) {
			for (Row row : st.getRows()) {
				for (Map.Entry<String, Cell> entry : row.entrySet()) {
					String key = entry.getKey();
					Cell value = entry.getValue();
					u.getProperties().put("*WebUser." + key, value.getTelbetixObject().getCodice());
				}
			}
			// Stores the user in the session, which marks the login as authenticated for
			// getWebUPUser and getRedirectPage.
			setUser(u);
		} else {
			// A result with no rows counts as a failed user lookup, not as a user with no
			// properties.
			throw new ApplicationException("Cannot create user. Empty xml");
		}
	}

	/**
	 * Returns null when no provider session exists or when the login name is rejected, so a null
	 * result means no login either way.
	 */
	public TelbetixTable executeFun(String fun, String username, String passwd) {
		TelbetixTable st = null;
		// A login name holding the FUN's own separators would change the FUN; it logs in no one.
		if (getSessionManager().getLoocupSession() != null && !StringUtils.containsAny(username, "();")) {
			// MessageFormat places the user name at {0} and the password at {1}; for example the
			// pattern "CHK {0} {1}" with "u1" and "pw" gives "CHK u1 pw". Single quotes in the
			// pattern keep their MessageFormat quoting meaning.
			String formattedFun = MessageFormat.format(fun, username, passwd);
			st = getTelbetixServiceGateway().get(TelbetixTable.class, new FUNParser().parse(formattedFun));

		}
		return st;

	}

	public String getCallBack() {
		return callBack;
	}

	/**
	 * Opens the provider session with the end user's own credentials; the system, protocol and
	 * base URL come from the module properties.
	 */
	protected boolean getConnection(String username, String passwd) {
		boolean sessionCreated = false;
		try {
			sessionCreated = getSessionManager().createTelbetixProviderSession(prop.getProperty("system"), username,
					passwd, this.getEnvironment(), this.getProvider(), isHttpSelfSigned(), getTelbetixEncodingName(),
					prop.getProperty("protocol"), prop.getProperty("baseResourceURL"));
			if (!sessionCreated) {
				LOGGER.error("Sme.UP Provider Connection Failed");
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			FacesContext.getCurrentInstance().addMessage("msg", new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Connection error", "Connection error"));
		}
		return sessionCreated;
	}

	/**
	 * Two-step login: the session is opened with the module's configured user and password, and
	 * the end user's credentials are only passed into the FUN.
	 */
	protected TelbetixTable getConnection(String username, String passwd, String fun) {
		TelbetixTable st = null;
		if (checkConnectionFUNParams(fun)) {
			try {

				boolean sessionCreated = getSessionManager().createTelbetixProviderSession(prop.getProperty("system"),
						prop.getProperty("user"), prop.getProperty("password"), this.getEnvironment(),
						this.getProvider(), isHttpSelfSigned(), getTelbetixEncodingName(), prop.getProperty("protocol"),
						prop.getProperty("baseResourceURL"));

				if (!sessionCreated) {
					LOGGER.error("Sme.UP Provider Connection Failed");
				} else if (getSessionManager().isPasswordExpiredSession()) {
					LOGGER.info("Expired password connection");
				}

				else {
					st = executeFun(fun, username, passwd);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				FacesContext.getCurrentInstance().addMessage("msg", new FacesMessage(FacesMessage.SEVERITY_ERROR,
						"Connection error", "Connection exception: " + e.getMessage()));
			}
		}
		return st;
	}

	/**
	 * A missing or empty property means 0 seconds; "30" gives 30, and a non-numeric value makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public Long getElapsedToleranceSeconds() {
		String elapsed = prop.getProperty("elapsedToleranceSeconds");
		return Long.valueOf((elapsed != null && !elapsed.isEmpty()) ? elapsed : "0");
	}

	private String getEncodingFromProperties() {
		return prop.getProperty("encoding", "").trim();
	}

	/**
	 * Looks up the encoding named in the module properties; if that lookup gives null, for example
	 * for an empty or unknown name, it uses the configuration's default encoding.
	 */
	public TelbetixEncoding getTelbetixEncoding() {
		TelbetixEncoding telbetixEncoding = TelbetixEncodings.getTelbetixEncoding(getWebUPConfig().getTelbetixEncodings(),
				getEncodingFromProperties());
		if (telbetixEncoding == null) {
			telbetixEncoding = TelbetixEncodings.getTelbetixEncoding(getWebUPConfig().getTelbetixEncodings(),
					getWebUPConfig().getTelbetixEncodings().getDefaultEncoding());
		}
		return telbetixEncoding;
	}

	public Charset getNioCharset() {
		return TelbetixEncoding.getNioCharset(getTelbetixEncoding());
	}

	/** UTF-8 when the module has no charset (no encodings.xml), as LoginUtils checks the hash. */
	public String getNioCharsetName() {
		return getNioCharset() == null ? StandardCharsets.UTF_8.name() : getNioCharset().toString();
	}

	public String getTelbetixEncodingName() {
		return TelbetixEncoding.getName(getTelbetixEncoding());
	}

	/**
	 * Returns an empty string unless dev mode is on, so module details reach the page only in
	 * development sessions.
	 */
	public String getInfo() {
		return !getSessionManager().isDevModeEnabled() ? ""
				: " Module Name: " + getName() + " System: " + getProperties().getProperty("system") + " - Login Fun: "
						+ getProperties().getProperty("loginFun") + " - User: "
						+ getProperties().getProperty("userName") + " - Environment: "
						+ getProperties().getProperty("env") + " - TelbeTix Provider: " + getProvider();
	}

	public String getLogo() {
		String logo = null;
		if (prop.getProperty("logo") != null && !prop.getProperty("logo").isEmpty())
			logo = prop.getProperty("logo").substring(3);

		return logo;
	}

	/**
	 * The switch calls getType(), which fails if the "type" property is missing or is not a
	 * LoginType name.
	 */
	private String getLoginColorByType() {
		switch (getType()) {
		case DIRECT:
			return ("#00ff00");
		case FUN:
			return ("#FFFF00");
		case GOOGLE:
			return ("#0000FF");
		case ROLESFUN:
			return ("#ff0000");
		case USRPRF:
			return ("#808080");
		default:
			return ("#ffffff");
		}
	}

	public String getTypeColor() {
		return getTypeColor(false);
	}

	/**
	 * With complete=false the first character is dropped, so "#FFFF00" becomes "FFFF00";
	 * setTypeColor always stores the value with a leading "#", so that character is the "#".
	 */
	public String getTypeColor(boolean complete) {
		String color;
		if (prop.getProperty("type_color") != null && !prop.getProperty("type_color").isEmpty()) {
			color = prop.getProperty("type_color");
			color = (complete) ? color : color.substring(1);
		} else {
			color = getLoginColorByType();
			color = (complete) ? color : color.substring(1);
		}
		return color;
	}

	public void setTypeColor(String typeColor) {
		// A blank value is ignored, so the colour set before it, or the colour derived from the
		// login type, stays in effect.
		if (StringUtils.isBlank(typeColor)) {
			return;
		}
		prop.setProperty("type_color", typeColor.startsWith("#") ? typeColor : ("#" + typeColor));
	}

	public String getHashingAlgorithm() {
		return prop.getProperty("hashingAlgorithm", "").trim();
	}

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return prop;
	}

	/**
	 * The password-expired check runs before the authenticated-user check, so a logged-in user's
	 * landing page replaces the error page set just above.
	 */
	public String getRedirectPage(AccessType type, List<String> errorList) {
		if (this.redirectPage == null) {
			if (type == null || AccessType.FORM.equals(type)) {
				if (getSessionManager().isPasswordExpiredSession()) {
					if (LoginType.FUN.equals(getType()) || LoginType.ROLESFUN.equals(getType())) {
						// A null list is replaced by a local one; the caller's reference does not
						// change and does not see the added error.
						if (errorList == null) {
							errorList = new ArrayList<>();
						}
						errorList.add("passwordExpired");
						// Invalidates the session before the error page is built, so the
						// expired-password login does not stay active.
						FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
						this.redirectPage = "/views/" + LoginUtils.getErrorResponsePage(errorList, getCallBack(),
								getSessionManager().isWeb(), getSessionManager().getShortWebLoginPage(),
								getSessionManager().getShortMobileLoginPage(), getName());
					} else {
						this.redirectPage = null;
					}
				}
				if (getWebUPUser() != null) {
					this.redirectPage = "WEB".equals(getSessionManager().getRenderedMode()) ? "/protected/web/webup.jsf"
							: "/protected/mobile/webup.jsf";
				}
			} else { // AccessType.EXTERNAL
				// EXTERNAL access redirects to absolute paths that include the application
				// context, while FORM access uses context-relative paths.
				if (getWebUPUser() != null) {
					this.redirectPage = "WEB".equals(getSessionManager().getRenderedMode()) ? IF_LOGGED_WEBPAGE
							: IF_LOGGED_MOBPAGE;
				} else {

					if (getSessionManager().isPasswordExpiredSession()) {
						if (errorList == null) {
							errorList = new ArrayList<>();
						}
						errorList.add("passwordExpired");
						FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
					}
					this.redirectPage = LoginUtils.getErrorResponsePage(errorList, getCallBack(),
							getSessionManager().isWeb(), getSessionManager().getShortWebLoginPage(),
							getSessionManager().getShortMobileLoginPage(), getName());
				}
			}
		}
		return redirectPage;
	}

	protected String getRedirectPageExternal() {
		return redirectPageExternal;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public String getTitle() {
		return prop.getProperty("title");
	}

	/**
	 * Enum valueOf throws NullPointerException when the "type" property is missing, and
	 * IllegalArgumentException when it is not a LoginType name.
	 */
	public LoginType getType() {
		return LoginType.valueOf(prop.getProperty("type"));
	}

	public String getVar() {
		return var;
	}

	public WebUPConfig getWebUPConfig() {
		return webUPConfig;
	}

	/**
	 * Reads the same session-map key that setUser writes, so null means no module has completed a
	 * login in this session.
	 */
	protected WebUPUser getWebUPUser() {
		return (WebUPUser) FacesContext.getCurrentInstance().getExternalContext().getSessionMap()
				.get("it.zenviro.sam2.telbetix.AUTHENTICATED_USER_KEY");
	}

	public boolean isEmbedded() {
		return embedded;
	}

	/**
	 * Off only when the key is missing or set to "false" in any case; any other text, including
	 * "yes", turns it on.
	 */
	public boolean isHttpSelfSigned() {
		String httpSelfSigned = prop.getProperty("httpSelfSigned");
		return (httpSelfSigned != null && !"false".equalsIgnoreCase(httpSelfSigned));
	}

	public String getProtocol() {
		return prop.getProperty("protocol");
	}

	/**
	 * An empty, missing or "true" visibility shows the module. A value starting with "trueIf"
	 * shows it only when the request named the module; any other value hides it.
	 */
	public boolean isVisible() {
		boolean visible = false;
		String _visibility = getVisibility();
		if (null == _visibility || "".equals(_visibility) || "true".equals(_visibility)
				|| (_visibility.startsWith("trueIf") && this.isModuleNameDeclaredInRequest())) {
			visible = true;
		}
		return visible;
	}

	public boolean isWebMobSwitchEnabled() {
		return "true".equalsIgnoreCase(getProperties().getProperty("webMobSwitchEnabled"));
	}

	public boolean isSessionMonitorSwitchEnabled() {
		return "true".equalsIgnoreCase(getProperties().getProperty("sessionMonitorSwitchEnabled"));
	}

	public boolean isSessionMonitorEnabled() {
		return "true".equalsIgnoreCase(getProperties().getProperty("sessionMonitorEnabled"));
	}

	public boolean isAvoidNonHashedFunInURL() {
		return "true".equalsIgnoreCase(getProperties().getProperty("avoidNonHashedFunInURL"));
	}

	public boolean isUserSendReporting() {
		return "true".equalsIgnoreCase(getProperties().getProperty("userSendReporting"));
	}

	public String getProviderToSendReport() {
		return getProperties().getProperty("providerToSendReport");
	}

	public void loadRequestParameters() {
		HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
				.getRequest();
		UAgentInfo agentInfo = UserAgentUtils
				.toUAgentInfo((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
		// A configured forced device view takes precedence and must match a LoocupSession.Device
		// constant name, or valueOf throws.
		if (null != getWebUPConfig().getForceDeviceView() && !getWebUPConfig().getForceDeviceView().isEmpty()) {
			sessionManager.setDeviceType(LoocupSession.Device.valueOf(getWebUPConfig().getForceDeviceView()));
		} else {
			// Otherwise MOBILE rendering maps to P, a tablet user agent to T, and everything else
			// to W.
			LoocupSession.Device device = getSessionManager().getRenderedMode().equals("MOBILE")
					? LoocupSession.Device.P
					: (agentInfo.isTierTablet ? LoocupSession.Device.T : LoocupSession.Device.W);
			sessionManager.setDeviceType(device);
		}

		// The parameters are copied into a new map because the servlet request's parameter map is
		// read-only, and "var" is added to the copy below.
		Map<String, String[]> requestParms = new HashMap<>();
		requestParms.putAll(req.getParameterMap());
		sessionManager.setRequestParms(requestParms);
		if (this.getVar() != null) {
			sessionManager.getRequestParms().put("var", new String[] { this.getVar() });
		}
		// Both values are reset first so that a fun or Sfunction left from an earlier request in
		// this session does not carry into this login.
		sessionManager.setSfunction(null);
		sessionManager.setFun(null);

		if (getFun() != null && !getFun().isEmpty()) {
			sessionManager.setFun(getFun());
		}
		if (getSfunction() != null && !getSfunction().isEmpty()) {
			sessionManager.setSfunction(getSfunction());
		}

		sessionManager.setLoginModule(this);
		// The module the login page was asked for (marked by LoginManager, whose Flash value is gone
		// by the login's request) goes in the variable that the logout reads to go back to it.
		if (isModuleNameDeclaredInRequest()) {
			sessionManager.getLooVar().put("*RequestModule", getName());
		}
	}

	/**
	 * Must run within a JSF request: it sets up the session manager from the request before any
	 * subclass logic runs.
	 */
	public void login() throws IOException {
		LOGGER.info("Login: Starting");
		loadRequestParameters();
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		String module = null;
		// Locking on the session manager makes concurrent requests in the same session check and
		// perform the login one at a time; an already authenticated session with a live connection
		// is just redirected.
		synchronized (getSessionManager()) {
			if (getSessionManager().isAuthenticated() && getSessionManager().getLoocupSession() != null) {
				getSessionManager().doRedirect();
			} else {
				this.setEnvironmentFromUrl(getBasicLoginManager().getEnvFromUrl());
				// The subclass returns a path relative to the context; null or empty means it
				// stayed on the login page.
				module = loginModule();
			}
		}
		String contextPath = ec.getRequestContextPath();
		if (null != module && !module.isEmpty()) {
			LOGGER.info("Login: Redirect page {}{}", contextPath, module);
			// The redirect is made after the lock is released, so the lock is held only for the
			// check and the login itself.
			ec.redirect(contextPath + module);
			LOGGER.info("Login: Executed page {}{}", contextPath, module);
		} else {
			LOGGER.info("Login: Module empty or null");
			if (isPasswordExpiredModule()) {
				// When the module is handling a password change, the PrimeFaces component
				// "moduleSelected" is refreshed instead of redirecting.
				RequestContext.getCurrentInstance().update("moduleSelected");
			}
		}
	}

	public void loginExternal() throws IOException {
		loadRequestParameters();
		loginModuleExternal();
	}

	public abstract String loginModule() throws IOException;

	public abstract void loginModuleExternal() throws IOException;

	public abstract void loginTest();

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setHttpSelfSigned(boolean httpSelfSigned) {
		prop.setProperty("httpSelfSigned", String.valueOf(httpSelfSigned));
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}

	protected void setRedirectPage(String redirectPage) {
		this.redirectPage = redirectPage;
	}

	protected void setRedirectPageExternal(String redirectPageExternal) {
		this.redirectPageExternal = redirectPageExternal;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public abstract void setType(String type);

	/**
	 * Every logged-in user gets the groups "protected" and "public" before being stored under the
	 * session key that getWebUPUser reads.
	 */
	protected void setUser(WebUPUser user) {
		user.getGroups().add(new GroupImpl("protected"));
		user.getGroups().add(new GroupImpl("public"));
		FacesContext.getCurrentInstance().getExternalContext().getSessionMap()
				.put("it.zenviro.sam2.telbetix.AUTHENTICATED_USER_KEY", user);
	}

	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * Stores a Boolean object rather than a String; isVisible reads the "visibility" key, not this
	 * one.
	 */
	public void setVisible(boolean visible) {
		prop.put("visible", visible);
	}

	public void setAvoidNonHashedFunInURL(boolean avoidNonHashedFunInURL) {
		prop.setProperty("avoidNonHashedFunInURL", String.valueOf(avoidNonHashedFunInURL));
	}

	public void setUserSendReporting(boolean userSendReporting) {
		prop.setProperty("userSendReporting", String.valueOf(userSendReporting));
	}

	public void setProviderToSendReport(String providerToSendReport) {
		prop.put("providerToSendReport", providerToSendReport);
	}

	public void setWebMobSwitchEnabled(boolean webMobSwitchEnabled) {
		prop.setProperty("webMobSwitchEnabled", String.valueOf(webMobSwitchEnabled));
	}

	public void setWebUPConfig(WebUPConfig webUPConfig) {
		this.webUPConfig = webUPConfig;
	}

	public void persistLogin(String username, String password, String environment, String module, String system,
			String provider) {
		getPersistentLoginManager().persistLogin(username, password, environment, module, system, provider);
	}

	public String getSfunction() {
		return Sfunction;
	}

	public void setSfunction(String sFunction) {
		Sfunction = sFunction;
	}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}

	/**
	 * Loaded from the properties on first read and then cached, so a later setProp does not change
	 * a value already read; the same holds for getPassword and getSystem.
	 */
	public String getUser() {
		if (this.user == null) {
			user = prop.getProperty("user");
		}
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		if (this.password == null) {
			password = prop.getProperty("password");
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSystem() {
		if (this.system == null) {
			system = prop.getProperty("system");
		}
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	/**
	 * Resolution order: explicit field, then the "env" property, then the environment taken from
	 * the URL in login(); an empty string counts as unset at each step.
	 */
	public String getEnvironment() {
		if (StringUtils.isEmpty(this.environment)) {
			this.environment = prop.getProperty("env");
		}
		if (StringUtils.isEmpty(this.environment)) {
			this.environment = environmentFromUrl;
		}
		return this.environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	/**
	 * The free_default module never takes the configured default provider, whether forced or as a
	 * fallback. For other modules, a forced configured provider overrides any value set through
	 * setProvider or the properties.
	 */
	public String getProvider() {
		// Se il flag nella configurazione è attivo e il provider è definito nella gui
		// di config
		if (!isFreeDefaultLogin() && StringUtils.isNotEmpty(getWebUPConfig().getTelbetixProvider())
				&& getWebUPConfig().isForceDefaultProvider()) {
			this.provider = getWebUPConfig().getTelbetixProvider();
		} else {
			// Only a null field is filled from the properties; an empty string set earlier is kept
			// until the fallback below replaces it.
			if (this.provider == null) {
				this.provider = prop.getProperty("telbetixProvider");
			}
			// Se non è definito nelle properties viene settato quello definito nella
			// gui di config, tranne nel caso in cui la login è di tipo free_default
			if (!isFreeDefaultLogin() && (this.provider == null || this.provider.isEmpty())
					&& getWebUPConfig().getTelbetixProvider() != null && !getWebUPConfig().getTelbetixProvider().isEmpty()) {
				this.provider = webUPConfig.getTelbetixProvider();
			}
		}
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public Event<LoginModule> getConnectionErrorEvent() {
		return connectionErrorEvent;
	}

	public void setConnectionErrorEvent(Event<LoginModule> connectionErrorEvent) {
		this.connectionErrorEvent = connectionErrorEvent;
	}

	public String getVisibility() {
		// Cached after the first read, so a later setVisibility, which writes only to the
		// properties, does not change the value returned here once it has been read.
		if (visibility == null) {
			visibility = prop.getProperty("visibility");
			if (visibility == null) {
				visibility = "true";
			}
		}
		return visibility;
	}

	public void setVisibility(String visibility) {
		prop.put("visibility", visibility);
	}

	public Boolean isModuleNameDeclaredInRequest() {
		return moduleNameDeclaredInRequest;
	}

	public void setModuleNameDeclaredInRequest(Boolean moduleNameDeclaredInRequest) {
		this.moduleNameDeclaredInRequest = moduleNameDeclaredInRequest;
	}

	TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
		this.telbetixServiceGateway = telbetixServiceGateway;

	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public boolean isClearSFunction() {
		return "true".equalsIgnoreCase(prop.getProperty("clearSFunction"));
	}

	public boolean isPasswordExpiredModule() {
		return passwordExpiredModule;
	}

	public void setPasswordExpiredModule(boolean passwordExpiredModule) {
		this.passwordExpiredModule = passwordExpiredModule;
	}

	/**
	 * Invalidating the session drops the stored user and any expired-password state, which cancels
	 * the password change.
	 */
	public void abortChangePwd() throws IOException {
		FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
	}

	/**
	 * The free_default module is always editable, whatever the flag says.
	 */
	public boolean getProviderEditable() {
		return this.providerEditable || isFreeDefaultLogin();
	}

	public void setProviderEditable(boolean providerEditable) {
		this.providerEditable = providerEditable;
	}

	/**
	 * free_default shows no watermark, since it never uses the configured provider.
	 */
	public String getProviderWatermark(WebUPConfig config) {
		if (!isFreeDefaultLogin() && config != null) {
			return config.getTelbetixProvider();
		}
		return "";
	}

	public boolean isFreeDefaultLogin() {
		return getName() != null && getName().equals("free_default");
	}

	public String getProviderTitle(WebUPConfig config) {
		if (isFreeDefaultLogin() || config != null) {
			String title = "Default provider not set";
			if (StringUtils.isNotEmpty(config.getTelbetixProvider())) {
				if (config.isForceDefaultProvider()) {
					title = "Default provider will be forced: " + config.getTelbetixProvider();
				} else {
					title = "Default provider set: " + config.getTelbetixProvider();
				}
			}
			return title;
		}

		return "";
	}

	/**
	 * Turns an empty string into null, so callers only need to check for null.
	 */
	public String getEnvironmentFromUrl() {
		if (StringUtils.isEmpty(environmentFromUrl)) {
			return null;
		}
		return environmentFromUrl;
	}

	public void setEnvironmentFromUrl(String environmentFromUrl) {
		this.environmentFromUrl = environmentFromUrl;
	}

	/**
	 * Both this and isAzureLogin require the GOOGLE login type and tell the two apart only by a
	 * case-insensitive search of the oauthProxy property for "google" or "azuread".
	 */
	public boolean isGoogleLogin() {
		if (!getType().equals(LoginType.GOOGLE)) {
			return false;
		}
		String oauthProxy = prop.getProperty("oauthProxy");
		if (StringUtils.isBlank(oauthProxy)) {
			return false;
		}
		return (oauthProxy.toLowerCase().indexOf("google") > 0);
	}

	public boolean isAzureLogin() {
		if (!getType().equals(LoginType.GOOGLE)) {
			return false;
		}
		String oauthProxy = prop.getProperty("oauthProxy");
		if (StringUtils.isBlank(oauthProxy)) {
			return false;
		}
		return (oauthProxy.toLowerCase().indexOf("azuread") > 0);
	}

}
