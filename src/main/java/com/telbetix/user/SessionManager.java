package com.telbetix.user;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.LoocupSession.Device;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.webup.interactive.mobile.UAgentInfo;

import it.zenviro.transformer.XmlElements;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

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

	private static final String WEB_LOGIN_PAGE = "web/webuplogin";

	private static final String MOBILE_LOGIN_PAGE = "mobile/webuplogin";

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionManager.class);

	private LoocupSession loocupSession;

	private Device deviceType = Device.W;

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
		if (response.getType() != ProviderResponseType.OK) {
			LOGGER.warn("Provider session refused for {}: {}", user, TelbetixProviderCall.errorText(response));
			return false;
		}
		Element answer = XmlElements.parse(response.getText());
		session.setSessionCode(answer.getAttribute("Code"));
		session.setPasswordExpired("yes".equalsIgnoreCase(answer.getAttribute("Expired")));
		this.loocupSession = session;
		return true;
	}

	/** Closes the provider session on the server. */
	public void closeConnection(LoocupSession session) {
		try {
			TelbetixProviderCall.logout(session);
		} catch (NoSuchAlgorithmException | IOException e) {
			LOGGER.warn("Provider logout failed: {}", e.getMessage());
		}
	}

	/** Whether the provider session was opened with a password that has expired. */
	public boolean isPasswordExpiredSession() {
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
