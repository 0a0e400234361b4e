/*
 * Builds and prints an example signed login URL for a named login module, together with the values
 * that went into its hash. execute reads the dash-prefixed options into a map, looks up the module
 * by name and dispatches on the module's runtime type. FunLogin and RolesFunLogin modules go
 * through handleHashLogin, which also needs a --parameter value and puts it at the front of the
 * hashed text. DirectLogin and UserProfileLogin modules go through handleLogin. Both helpers read
 * the module's secret, algorithm, charset and tolerance, join them with the optional request
 * values, digest that text and return an HTML report of lines ending in <br/>. The report includes
 * a clickable link to either the default external login page or, with --internal, the session
 * manager's web login page.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.login.LoginUtils;
import com.telbetix.user.loginModules.DirectLogin;
import com.telbetix.user.loginModules.FunLogin;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.user.loginModules.RolesFunLogin;
import com.telbetix.user.loginModules.UserProfileLogin;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Command showing how a login URL request should be built
 *
 */

@RequestScoped
public class LoginTest implements TerminalCommand, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Option keys as typed on the command line: each is both the token searched for in the
	 * argument list and the map key under which getParam stores the token that follows it.
	 */
	private static final String MODULE_NAME = "--moduleName";
	private static final String FUN_PARAM = "--parameter";
	private static final String SFUNCTION = "--sFunction";
	private static final String FUN = "--fun";
	private static final String VAR = "--var";
	private static final String CALLBACK = "--callback";
	private static final String INTERNAL = "--internal";

	/**
	 * Builds the report for modules whose URL carries no p value. The hash input is t, then
	 * secret, callback, sfunction, var, fun, and a null option adds nothing; for example t empty,
	 * secret S, callback cb and fun f give ScbF-style text "Scbf".
	 */
	private static String handleLogin(CommandContext ctx, String secret, String algorithm, String encoding, Long sec, Map<String, String> params) {
		StringBuilder result = new StringBuilder();
		String callBackPage = params.get(CALLBACK);
		String sfunction = params.get(SFUNCTION);
		String fun = params.get(FUN);
		String var = params.get(VAR);
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		LocalDateTime currentDateTime = LocalDateTime.now(ZoneOffset.UTC);
		// A negative tolerance turns the timestamp off: t becomes empty, adds nothing to the hash
		// and is left out of the URL. Otherwise t is the current UTC time to the second as 14
		// digits.
		String time = sec < 0L ? "" : currentDateTime.format(formatter);
		String toleranceSeconds = String.valueOf(sec);
		String inputToHash = time + secret + 
			(callBackPage != null ? callBackPage : "") +
			(sfunction != null ? sfunction : "") +
			(var != null ? var : "") +
			(fun != null ? fun : ""); 
		String mod = params.get(MODULE_NAME);
		String internal = params.get(INTERNAL);
		// Requires the module's secret, algorithm and charset plus a non-empty module name; when
		// this fails, the else branch lists which values were null.
		if (null != time && null != secret && null != algorithm && null != encoding && null != toleranceSeconds && null != mod && !"".equals(mod)) {
			// Charset.forName throws if the module's charset name is illegal or unsupported, so a
			// bad charset setting stops the command here before any report is written.
			byte[] hashedBytes = stringToHash(inputToHash, algorithm, Charset.forName(encoding));
			// The digest bytes are decoded with the platform default charset, not the module's
			// charset.
			String hashedString = new String(hashedBytes);
			HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
			// Removing the request URI from the full request URL leaves scheme, host and port;
			// appending the context path then gives the application root that both login page
			// paths are added to.
			String contextURL = request.getRequestURL().toString().replace(request.getRequestURI().substring(0), "") + request.getContextPath();

			//default
			String validUrl = contextURL + "/views/webupExtLogin.jsf?";

			//internal
			if ("yes".equalsIgnoreCase(internal) || "true".equalsIgnoreCase(internal) || "1".equals(internal)) {
				// No separator is inserted between the context path and the configured login page,
				// so that page path has to supply its own leading slash.
				validUrl = contextURL + ctx.getSessionManager().getWebLoginPage() + "?";
			}

			// Values taken from the command line are passed through escapeHtml before they go into
			// the page; module settings are written as read.
			result.append("\t - configuration file: loginFunExt.properties <br/>");
			result.append("\t - value of t in the request: " + time + " <br/>");
			result.append("\t - shared secret: " + secret + " <br/>");
			result.append("\t - hashing algorithm type: " + algorithm + " <br/>");
			result.append("\t - hashing encoding: " + encoding + " <br/>");
			result.append("\t - string to hash: " + escapeHtml(inputToHash) + " <br/>");
			result.append("\t - hashed string in bytes: " + hashedBytes + " <br/>");
			result.append("\t - hashed string: " + hashedString + " <br/>");
			result.append("\t - tolerance in seconds between two requests: " + toleranceSeconds + " <br/>");
			result.append("\t - login module: " + escapeHtml(mod) + " <br/>");
			result.append("\t - sfunction: " + escapeHtml(sfunction) + " <br/>");
			result.append("\t - fun: " + escapeHtml(fun) + " <br/>");
			if (null != callBackPage) {
				result.append("\t - callback page: " + escapeHtml(callBackPage) + " <br/>");
			}
			if (null != sfunction) {
				result.append("\t - sfunction variable: " + escapeHtml(sfunction) + " <br/>");
			}
			if (null != fun) {
				result.append("\t - fun variable: " + escapeHtml(fun) + " <br/>");
			}
			// mod and hash come first, followed by t, callBack, sfunction, fun and var, each only
			// when non-empty. Values are appended exactly as given, and escapeHtml is applied only
			// when the finished URL is placed in the anchor.
			validUrl += "mod=" + mod + "&hash=" + hashedString;
			if (null != time && !"".equals(time)) {
				validUrl += "&t=" + time;
			}
			if (null != callBackPage && !"".equals(callBackPage)) {
				validUrl += "&callBack=" + callBackPage;
			}
			if (null != sfunction && !"".equals(sfunction)) {
				validUrl += "&sfunction=" + sfunction;
			}
			if (null != fun && !"".equals(fun)) {
				validUrl += "&fun=" + fun;
			}
			if (null != var && !"".equals(var)) {
				validUrl += "&var=" + var;
			}
			// The same escaped URL serves as both the href and the link text, and target _blank
			// opens it in a new window.
			String url = "<a target='_blank' href='" + escapeHtml(validUrl) + "'>" + escapeHtml(validUrl) + "</a>";
			result.append("\t - URL request: " + url + " <br/>");

		} else {
			// Lists only the values that are null; an empty but non-null module name also fails
			// the guard, yet it is not listed.
			result.append("\t invalid parameters:  <br/>");
			if (null == time) {
				result.append("\t time  <br/>");
			}
			if (null == secret) {
				result.append("\t secret  <br/>");
			}
			if (null == algorithm) {
				result.append("\t algorithm  <br/>");
			}
			if (null == encoding) {
				result.append("\t encoding  <br/>");
			}
			if (null == toleranceSeconds) {
				result.append("\t toleranceSeconds  <br/>");
			}
			if (null == mod) {
				result.append("\t mod  <br/>");
			}
		}
		return result.toString();
	}

	/**
	 * Looks the module up by name a second time and casts it, relying on execute's instanceof
	 * DirectLogin check for that same name, then passes its hash settings to handleLogin.
	 */
	private static String handleDirectLogin(CommandContext ctx, Map<String, String> params) {
		DirectLogin demoExt = (DirectLogin) ctx.getLoginManager().getLoginModule(params.get(MODULE_NAME));
		String secret = demoExt.getHashSecret();
		String algorithm = demoExt.getHashingAlgorithm();
		String encoding = demoExt.getNioCharsetName();
		Long sec = demoExt.getElapsedToleranceSeconds();
		return handleLogin(ctx, secret, algorithm, encoding, sec, params);
	}

	/**
	 * Works like the DirectLogin path but for UserProfileLogin modules; both end in handleLogin,
	 * so neither URL carries p.
	 */
	private static String handleUserProfileLogin(CommandContext ctx, Map<String, String> params) {
		UserProfileLogin demoExt = (UserProfileLogin) ctx.getLoginManager().getLoginModule(params.get(MODULE_NAME));
		String secret = demoExt.getHashSecret();
		String algorithm = demoExt.getHashingAlgorithm();
		String encoding = demoExt.getNioCharsetName();
		Long sec = demoExt.getElapsedToleranceSeconds();
		return handleLogin(ctx, secret, algorithm, encoding, sec, params);
	}

	/**
	 * Also reads the module's login fun template. handleHashLogin requires this template to be
	 * non-null and resolves it with the --parameter value.
	 */
	private static String handleFunLogin(CommandContext ctx, Map<String, String> params) {
		FunLogin loginFunExt = (FunLogin) ctx.getLoginManager().getLoginModule(params.get(MODULE_NAME));
		String secret = loginFunExt.getHashSecret();
		String algorithm = loginFunExt.getHashingAlgorithm();
		String encoding = loginFunExt.getNioCharsetName();
		Long sec = loginFunExt.getElapsedToleranceSeconds();
		String loginFun = loginFunExt.getLoginFunExt();
		return handleHashLogin(ctx, secret, algorithm, encoding, sec, loginFun, params);
	}

	/**
	 * Mirrors handleFunLogin for RolesFunLogin modules, passing the same four settings and the
	 * template to handleHashLogin.
	 */
	private static String handleRolesFunLogin(CommandContext ctx, Map<String, String> params) {
		RolesFunLogin loginRolesFunExt = (RolesFunLogin) ctx.getLoginManager().getLoginModule(params.get(MODULE_NAME));
		String secret = loginRolesFunExt.getHashSecret();
		String algorithm = loginRolesFunExt.getHashingAlgorithm();
		String encoding = loginRolesFunExt.getNioCharsetName();
		Long sec = loginRolesFunExt.getElapsedToleranceSeconds();
		String loginFun = loginRolesFunExt.getLoginFunExt();
		return handleHashLogin(ctx, secret, algorithm, encoding, sec, loginFun, params);
	}

	/**
	 * Here the hash input starts with the --parameter value and puts fun before var: p, t, secret,
	 * callback, sfunction, fun, var. For example, p 42, empty t, secret S and callback cb give
	 * "42Scb".
	 */
	private static String handleHashLogin(CommandContext ctx, String secret, String algorithm, String encoding, Long sec, String loginFun, Map<String, String> params) {
		StringBuilder result = new StringBuilder();
		String callBackPage = params.get(CALLBACK);
		String internal = params.get(INTERNAL);
		String sfunction = params.get(SFUNCTION);
		String fun = params.get(FUN);
		String var = params.get(VAR);
		String param = params.get(FUN_PARAM);
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		LocalDateTime currentDateTime = LocalDateTime.now(ZoneOffset.UTC);
		String time = sec < 0L ? "" : currentDateTime.format(formatter);
		String toleranceSeconds = String.valueOf(sec);
		String inputToHash = (param != null ? param : "") + time + secret + 
				(callBackPage != null ? callBackPage : "") +
				(sfunction != null ? sfunction : "") +
				(fun != null ? fun : "") +
				(var != null ? var : ""); 		String mod = params.get(MODULE_NAME);
		// Without --parameter the outer else prints only time and parameter with an error. The
		// module settings are checked separately so that the inner else can show them for a look
		// at the properties file.
		if (null != time && null != param) {
			if (null != secret && null != algorithm && null != encoding && null != toleranceSeconds && null != loginFun && null != mod && !"".equals(mod)) {
				byte[] hashedBytes = stringToHash(inputToHash, algorithm, Charset.forName(encoding));
				String hashedString = new String(hashedBytes);
				HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
				String contextURL = request.getRequestURL().toString().replace(request.getRequestURI().substring(0), "") + request.getContextPath();

				//default
				String validUrl = contextURL + "/views/webupExtLogin.jsf?";

				//internal
				if ("yes".equalsIgnoreCase(internal) || "true".equalsIgnoreCase(internal) || "1".equals(internal)) {
					validUrl = contextURL + ctx.getSessionManager().getWebLoginPage() + "?";
				}

				result.append("\t - configuration file: loginFunExt.properties <br/>");
				result.append("\t - value of p in the request: " + escapeHtml(param) + " <br/>");
				result.append("\t - value of t in the request: " + time + " <br/>");
				result.append("\t - shared secret: " + secret + " <br/>");
				result.append("\t - hashing algorithm type: " + algorithm + " <br/>");
				result.append("\t - hashing encoding: " + encoding + " <br/>");
				result.append("\t - string to hash: " + escapeHtml(inputToHash) + " <br/>");
				result.append("\t - hashed string in bytes: " + hashedBytes + " <br/>");
				result.append("\t - hashed string: " + hashedString + " <br/>");
				result.append("\t - tolerance in seconds between two requests: " + toleranceSeconds + " <br/>");
				result.append("\t - login fun: " + loginFun + " <br/>");
				result.append("\t - login mod: " + escapeHtml(mod) + " <br/>");
				if (null != internal && !"".equals(internal)) {
					result.append("\t - internal login: " + escapeHtml(internal) + " <br/>");
				}
				if (null != callBackPage && !"".equals(callBackPage)) {
					result.append("\t - callback page: " + escapeHtml(callBackPage) + " <br/>");
				}
				if (null != sfunction && !"".equals(sfunction)) {
					result.append("\t - sfunction variable: " + escapeHtml(sfunction) + " <br/>");
				}
				if (null != fun && !"".equals(fun)) {
					result.append("\t - fun variable: " + escapeHtml(fun) + " <br/>");
				}
				// MessageFormat.format fills argument 0 of the template with the parameter; a
				// malformed template makes format throw IllegalArgumentException.
				result.append("\t - login fun resolved: " + escapeHtml(MessageFormat.format(loginFun, param)) + " <br/>");
				// The order differs from handleLogin: mod, p, then t when present, then hash, then
				// the optional callBack, sfunction, fun and var.
				validUrl += "mod=" + mod + "&p=" + param;
				if (null != time && !"".equals(time)) {
					validUrl += "&t=" + time;
				}
				validUrl += "&hash=" + hashedString;
				if (null != callBackPage && !"".equals(callBackPage)) {
					validUrl += "&callBack=" + callBackPage;
				}
				if (null != sfunction && !"".equals(sfunction)) {
					validUrl += "&sfunction=" + sfunction;
				}
				if (null != fun && !"".equals(fun)) {
					validUrl += "&fun=" + fun;
				}
				if (null != var && !"".equals(var)) {
					validUrl += "&var=" + var;
				}
				String url = "<a target='_blank' href='" + escapeHtml(validUrl) + "'>" + escapeHtml(validUrl) + "</a>";
				result.append("\t - URL request: " + url + " <br/>");
			} else {
				// Prints the module settings so that any null among them shows up as the text
				// null; an empty module name also ends up in this branch.
				result.append("\t - shared secret: " + secret + " <br/>");
				result.append("\t - hashing algorithm type: " + algorithm + " <br/>");
				result.append("\t - hashing encoding: " + encoding + " <br/>");
				result.append("\t - tolerance in seconds between two requests: " + toleranceSeconds + " <br/>");
				result.append("\t - login fun: " + loginFun + " <br/>");
				result.append("\t - login mod: " + escapeHtml(mod) + " <br/>");
				result.append("\t check your " + escapeHtml(mod) + " properties file. <br/>");
			}
		} else {
			result.append("\t - time: " + time + " <br/>");
			result.append("\t - parameter: " + escapeHtml(param) + " <br/>");
			result.append("\t error in parameters. <br/>");
		}
		return result.toString();
	}

	/**
	 * Digests the string with the named algorithm, as the external login checks it (LoginUtils), and returns its
	 * lowercase hex form as bytes in the same charset. An unknown algorithm logs an error and returns null.
	 */
	private static byte[] stringToHash(String inputToHash, String algorithm, Charset encoding) {
		String hash = LoginUtils.digest(inputToHash, algorithm, encoding);
		return hash == null ? null : hash.getBytes(encoding);
	}

	/**
	 * Replaces the five HTML-special characters with entities so a value can sit in element text
	 * or in a single-quoted attribute. null is returned unchanged and then prints as null when
	 * concatenated. For example a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tlogintest|lt - shows how an URL request should be<br/>" + "\tlogintest|lt --moduleName moduleName --parameter param<br/>" + "The following options are available:<br/>" + "--internal (default is false, so webupExternalLogin is used.)<br/>" + "--callback (page to go back)<br/>" + "--sFunction<br/>" + "--fun<br/>" + "--var<br/>" + "<br/>" + "Example:<br/>"
				+ "logintest --internal true --moduleName name --callback http://myCallBackPage --parameter foo <br/><br/>";
	}

	@Override
	public String execute(CommandContext ctx) {

		// Counts tokens only: at least two are needed, such as one option and its value. It does
		// not check that --moduleName is among them.
		if (!validate(ctx.getParams())) {
			return getHelp();
		}

		Map<String, String> params = extractParams(ctx.getParams());
		// Types are tested in this order and the first match wins; a module of any other type
		// returns a message naming its type.
		LoginModule lm = ctx.getLoginManager().getLoginModule(params.get(MODULE_NAME));
		if (lm instanceof FunLogin) {
			return handleFunLogin(ctx, params);
		} else if (lm instanceof RolesFunLogin) {
			return handleRolesFunLogin(ctx, params);
		} else if (lm instanceof DirectLogin) {
			return handleDirectLogin(ctx, params);
		} else if (lm instanceof UserProfileLogin) {
			return handleUserProfileLogin(ctx, params);
		}
		return "Invalid login module type: " + lm.getType().toString();
	}

	private boolean validate(List<String> params) {
		return params.size() > 1;
	}

	/**
	 * Only the seven known options are looked up and any other token is ignored. An option with no
	 * following token is left out of the map, so a later get returns null.
	 */
	private static Map<String, String> extractParams(List<String> prms) {

		Map<String, String> params = new HashMap<>();

		getParam(MODULE_NAME, params, prms);
		getParam(INTERNAL, params, prms);
		getParam(CALLBACK, params, prms);
		getParam(FUN_PARAM, params, prms);
		getParam(VAR, params, prms);
		getParam(SFUNCTION, params, prms);
		getParam(FUN, params, prms);

		return params;
	}

	/**
	 * Takes the token right after the first occurrence of key. For example, [--moduleName, m,
	 * --internal] stores m but nothing for --internal, which is last. The value is not checked, so
	 * [--callback, --fun, x] stores --fun as the callback.
	 */
	private static void getParam(String key, Map<String, String> params, List<String> prms) {
		int pos = prms.indexOf(key);
		if (pos != -1 && prms.size() > pos + 1) {
			params.put(key, prms.get(pos + 1));
		}
	}
}
