package com.telbetix.user.loginModules;

import com.telbetix.authentication.WebUPUser;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.login.LoginUtils;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;

/**
 * DIRECT: the user's own user and password open the provider session. A signed external link
 * opens it with the module's user and password.
 */
public class DirectLogin extends LoginModule {

	/**
	 * Kept at 1 so HTTP sessions serialized earlier still read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/** The secret shared with the sites that sign external login links. */
	public String getHashSecret() {
		return prop.getProperty("hashSecret");
	}

	@Override
	public String loginModule() throws IOException {
		// A blank user fails without asking the provider and without firing the connection error;
		// only a refusal of a given user fires it.
		if (StringUtils.isBlank(getUser()) || !getConnection(getUser(), getPassword())) {
			loginFailed(StringUtils.isNotBlank(getUser()));
			return null;
		}
		// With an expired password the session stays open, but no user is set and nothing is
		// persisted.
		if (getSessionManager().isPasswordExpiredSession()) {
			setPasswordExpiredModule(true);
		} else {
			setUser(new WebUPUser(getUser()));
			// The stay-connected login is stored only when the user asked for it and the feature
			// is on.
			if (getPersistentLogin() && isPersistentLoginActivated()) {
				persistLogin(getUser(), getPassword(), getEnvironment(), getName(), getSystem(), getProvider());
			}
		}
		return getRedirectPage(AccessType.FORM, null);
	}

	@Override
	public void loginModuleExternal() throws IOException {
		// Errors of the link's check skip the provider; the redirect below happens in every case
		// and carries the errors.
		List<String> errors = LoginUtils.checkLogin(this);
		if (errors.isEmpty()) {
			if (!getConnection(getUser(), getPassword())) {
				errors.add(LoginUtils.LOGIN_FAILED);
			} else if (!getSessionManager().isPasswordExpiredSession()) {
				setUser(new WebUPUser(getUser()));
			}
		}
		getExternalContext().redirect(getRedirectPage(AccessType.EXTERNAL, errors));
	}

	/** Opens a session with the module's user and password, then closes it. */
	@Override
	public void loginTest() {
		test(() -> getConnection(getUser(), getPassword()));
	}

	@Override
	public void setType(String type) {
		prop.setProperty("type", type);
	}

	/**
	 * Runs a test login and puts back the provider session the HTTP session had; a failed login
	 * leaves the module's error message.
	 */
	protected void test(BooleanSupplier login) {
		// Compared by identity below, so only a session the test itself opened counts as new.
		LoocupSession previous = getSessionManager().getLoocupSession();
		if (!login.getAsBoolean()) {
			loginFailed(false);
		}
		// A session the test did not open is left open.
		if (getSessionManager().getLoocupSession() != previous) {
			closeSession();
		}
		// Put back even after a good test, so a test never replaces the user's own session.
		getSessionManager().setLoocupSession(previous);
	}

	/**
	 * Tells the user that the login failed; after a refusal of the provider the connection error is
	 * fired, which drops the stay-connected login.
	 */
	protected void loginFailed(boolean refused) {
		FacesContext.getCurrentInstance().addMessage("msg",
				new FacesMessage(FacesMessage.SEVERITY_ERROR, "Login error", "Wrong user or password"));
		if (refused && getConnectionErrorEvent() != null) {
			getConnectionErrorEvent().fire(this);
		}
	}

	/** Closes the provider session a failed login left open. */
	protected void closeSession() {
		if (getSessionManager().getLoocupSession() != null) {
			getSessionManager().closeConnection(getSessionManager().getLoocupSession());
			getSessionManager().setLoocupSession(null);
		}
	}
}
