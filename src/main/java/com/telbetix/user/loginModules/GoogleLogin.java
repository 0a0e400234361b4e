package com.telbetix.user.loginModules;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.context.ExternalContext;
import javax.servlet.http.HttpServletRequest;

/**
 * GOOGLE: the OAuth proxy of the property oauthProxy signs the user in and sends the browser back
 * to the external login with the account as p, signed as for FUN; the login FUN of loginFunExt
 * then checks the account.
 */
public class GoogleLogin extends FunLogin {

	private static final long serialVersionUID = 1L;

	/** Sends the browser to the OAuth proxy. */
	@Override
	public String loginModule() throws IOException {
		ExternalContext ec = getExternalContext();
		HttpServletRequest req = (HttpServletRequest) ec.getRequest();
		String base = req.getRequestURL().toString().replace(req.getRequestURI(), "") + ec.getRequestContextPath();
		// The module name is encoded inside each URI and the URI again as a parameter, so it
		// survives the proxy's decoding; null keeps JSF from navigating after the redirect.
		ec.redirect(prop.getProperty("oauthProxy") + "?onSuccessUri=" + encode(base + "/views/webupExtLogin.jsf?mod=" + encode(getName()))
				+ "&onErrorUri=" + encode(base + getSessionManager().getWebLoginPage() + "?mod=" + encode(getName())));
		return null;
	}

	/** Opens a session with the module's user and password, then closes it. */
	@Override
	public void loginTest() {
		// Reads the module's properties directly, not the form's user and password.
		test(() -> getConnection(prop.getProperty("user"), prop.getProperty("password")));
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
