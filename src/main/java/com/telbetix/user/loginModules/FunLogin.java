package com.telbetix.user.loginModules;

import com.telbetix.authentication.WebUPUser;
import com.telbetix.login.LoginUtils;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FUN: the module's user and password open the provider session, then the login FUN (property
 * loginFun, {0} the user, {1} the password) checks the user; each cell of its answer becomes a
 * property *WebUser.&lt;column&gt; of the logged user. A signed external link runs the FUN of the
 * property loginFunExt with {0} = the link's p.
 */
public class FunLogin extends DirectLogin {

	private static final long serialVersionUID = 1L;

	private String funUser;

	private String funPassword;

	public String getLoginFunExt() {
		return prop.getProperty("loginFunExt");
	}

	/** The user of a signed link (its p) or of a stay-connected login; null for a login through the form. */
	public String getFunUser() {
		return funUser;
	}

	public void setFunUser(String funUser) {
		this.funUser = funUser;
	}

	public void setFunPassword(String funPassword) {
		this.funPassword = funPassword;
	}

	@Override
	public String loginModule() throws IOException {
		// A signed link or a stay-connected login sets funUser and funPassword; they win over what
		// the form holds.
		String user = funUser != null ? funUser : getUser();
		String password = funPassword != null ? funPassword : getPassword();
		// No user means no provider call and no connection error.
		if (StringUtils.isBlank(user)) {
			loginFailed(false);
			return null;
		}
		// An answer without rows is refused like no answer at all.
		TelbetixTable table = getConnection(user, password, prop.getProperty("loginFun"));
		if (table != null && !table.getRows().isEmpty()) {
			createWebUPUser(user, table);
			if (getPersistentLogin() && isPersistentLoginActivated()) {
				persistLogin(user, password, getEnvironment(), getName(), getSystem(), getProvider());
			}
		} else if (!getSessionManager().isPasswordExpiredSession()) {
			// Only reached when the password is not expired; an expired one goes on to the
			// redirect with the session open and no user set.
			closeSession();
			loginFailed(true);
			return null;
		}
		return getRedirectPage(AccessType.FORM, null);
	}

	@Override
	public void loginModuleExternal() throws IOException {
		List<String> errors = LoginUtils.checkLogin(this);
		if (errors.isEmpty()) {
			// A blank p makes no provider call and fails; the FUN gets no password, only the
			// link's user.
			TelbetixTable table = StringUtils.isBlank(funUser) ? null : getConnection(funUser, null, getLoginFunExt());
			if (table != null && !table.getRows().isEmpty()) {
				createWebUPUser(funUser, table);
			} else if (!getSessionManager().isPasswordExpiredSession()) {
				closeSession();
				errors.add(LoginUtils.LOGIN_FAILED);
			}
		}
		getExternalContext().redirect(getRedirectPage(AccessType.EXTERNAL, errors));
	}

	/** Runs the login FUN for the user and password given to the test. */
	@Override
	public void loginTest() {
		// Uses the test's user and password, never funUser, so a pending link does not leak into
		// the test.
		test(() -> {
			TelbetixTable table = getConnection(getUser(), getPassword(), prop.getProperty("loginFun"));
			return table != null && !table.getRows().isEmpty();
		});
	}
}
