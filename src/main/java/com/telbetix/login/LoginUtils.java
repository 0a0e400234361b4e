package com.telbetix.login;

import com.telbetix.annotation.RootConfigPath;
import com.telbetix.user.ExternalLoginManager;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.DirectLogin;
import com.telbetix.user.loginModules.FunLogin;
import com.telbetix.user.loginModules.GoogleLogin;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.user.loginModules.LoginType;
import com.telbetix.user.loginModules.RolesFunLogin;
import com.telbetix.user.loginModules.UserProfileLogin;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.servlets.listeners.PersistentLoginManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.enterprise.event.Event;
import javax.enterprise.inject.spi.Unmanaged;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the login modules named by the configuration (login/&lt;name&gt;.properties in the config
 * folder) and checks the signed links of the external login.
 * <p>
 * A signed link carries hash = the lowercase hex digest (the module's hashingAlgorithm, over the
 * bytes of the module's encoding, UTF-8 when it has none) of t + secret + callBack + sfunction +
 * var + fun, or, for the modules that run a login FUN, of p + t + secret + callBack + sfunction +
 * fun + var; absent values add nothing. t is the UTC time yyyyMMddHHmmss, left out when the
 * module's elapsedToleranceSeconds is negative and else at most that many seconds away from now.
 */
public class LoginUtils implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginUtils.class);

	/** Error code: the link's hash does not match. */
	public static final String HASH_NOT_VALID = "hashNotValid";

	/** Error code: the link's time is missing or too far from now. */
	public static final String TIME_NOT_VALID = "timeNotValid";

	/** Error code: the link was right but the provider refused the login. */
	public static final String LOGIN_FAILED = "loginFailed";

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/**
	 * The config folder that login/<name>.properties is resolved against.
	 */
	@Inject
	@RootConfigPath
	private String rootConfigPath;

	/**
	 * The modules of the configuration's loginMode, in its order; a module whose file can't be read
	 * or whose type is unknown is left out.
	 */
	public List<LoginModule> getLoginModules(BasicLoginManager basicLoginManager, SessionManager sessionManager, WebUPConfig config,
			PersistentLoginManager persistentLoginManager, String var, String sfunction, Event<LoginModule> connectionErrorEvent,
			String fun) {
		List<LoginModule> modules = new ArrayList<>();
		// loginMode is a comma-separated list of names, read in order; a null loginMode gives no
		// modules, and blank names are skipped.
		for (String name : StringUtils.defaultString(config.getLoginMode()).split(",")) {
			name = name.trim();
			if (name.isEmpty()) {
				continue;
			}
			Properties prop = new Properties();
			// The file is read as UTF-8 through a Reader, not as ISO-8859-1, which Properties uses
			// for a stream.
			try (Reader in = Files.newBufferedReader(Paths.get(rootConfigPath, "login", name + ".properties"), StandardCharsets.UTF_8)) {
				prop.load(in);
			} catch (IOException e) {
				LOGGER.error("Login module {} not readable: {}", name, e.toString());
				continue;
			}
			LoginModule module;
			try {
				// The trimmed type must match a LoginType constant exactly, case included; a
				// missing type is "", which valueOf rejects, so the module is left out.
				module = create(LoginType.valueOf(prop.getProperty("type", "").trim()));
			} catch (IllegalArgumentException e) {
				LOGGER.error("Login module {} has an unknown type {}", name, prop.getProperty("type"));
				continue;
			}
			module.setName(name);
			module.setProp(prop);
			module.setSessionManager(sessionManager);
			module.setWebUPConfig(config);
			module.setPersistentLoginManager(persistentLoginManager);
			module.setBasicLoginManager(basicLoginManager);
			module.setVar(var);
			module.setSfunction(sfunction);
			module.setFun(fun);
			module.setConnectionErrorEvent(connectionErrorEvent);
			modules.add(module);
		}
		return modules;
	}

	/** A module of that type, its injections done. */
	private static LoginModule create(LoginType type) {
		// Any type not listed here gives a GoogleLogin.
		switch (type) {
		case DIRECT:
			return create(DirectLogin.class);
		case USRPRF:
			return create(UserProfileLogin.class);
		case FUN:
			return create(FunLogin.class);
		case ROLESFUN:
			return create(RolesFunLogin.class);
		default:
			return create(GoogleLogin.class);
		}
	}

	private static <T extends LoginModule> T create(Class<T> type) {
		// Unmanaged builds the module outside any scope: the container injects it and runs its
		// PostConstruct, but never destroys it.
		return new Unmanaged<>(type).newInstance().produce().inject().postConstruct().get();
	}

	/**
	 * Gives the module the values of the external login request.
	 *
	 * @return false when there is no such module or the request carries no hash
	 */
	public static boolean setModuleParams(LoginModule module, ExternalLoginManager externalLoginManager) {
		// A blank hash means the request is no signed link, so nothing is set on the module.
		if (module == null || StringUtils.isBlank(externalLoginManager.getHash())) {
			return false;
		}
		module.setHash(externalLoginManager.getHash());
		module.setCallBack(externalLoginManager.getCallBack());
		module.setSfunction(externalLoginManager.getSfunction());
		module.setVar(externalLoginManager.getVar());
		module.setFun(externalLoginManager.getFun());
		module.setEmbedded(externalLoginManager.isEmbedded());
		// Only a FunLogin takes the request's param as its user, the p that starts its hash input.
		if (module instanceof FunLogin) {
			((FunLogin) module).setFunUser(externalLoginManager.getParam());
		}
		return true;
	}

	/** The errors of the module's signed link (its time t comes with the request); empty when it is right. */
	public static List<String> checkLogin(LoginModule module) {
		// t comes from the current request, so this needs a FacesContext.
		String time = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("t");
		// The overload below takes the time and now as parameters, so it can run with fixed
		// values.
		return checkLogin(module, time, LocalDateTime.now(ZoneOffset.UTC));
	}

	static List<String> checkLogin(LoginModule module, String time, LocalDateTime nowUtc) {
		List<String> errors = new ArrayList<>();
		long tolerance = module.getElapsedToleranceSeconds();
		// With a negative tolerance the time is neither checked nor hashed, even when the request
		// sends one.
		String t = tolerance < 0 ? "" : StringUtils.defaultString(time);
		// A missing or unparseable time is TIME_NOT_VALID; the hash is still checked, so both
		// errors can come back.
		if (tolerance >= 0 && !inTime(t, tolerance, nowUtc)) {
			errors.add(TIME_NOT_VALID);
		}
		String secret = module.getProperties().getProperty("hashSecret", "");
		String input;
		// A FunLogin hashes in another order: with p "P", t "T", secret "S", callBack "C", var "V"
		// and fun "F" the input is "PTSCFV"; any other module gives "TSCVF".
		if (module instanceof FunLogin) {
			input = StringUtils.defaultString(((FunLogin) module).getFunUser()) + t + secret + StringUtils.defaultString(module.getCallBack())
					+ StringUtils.defaultString(module.getSfunction()) + StringUtils.defaultString(module.getFun())
					+ StringUtils.defaultString(module.getVar());
		} else {
			input = t + secret + StringUtils.defaultString(module.getCallBack()) + StringUtils.defaultString(module.getSfunction())
					+ StringUtils.defaultString(module.getVar()) + StringUtils.defaultString(module.getFun());
		}
		Charset charset = module.getNioCharset() == null ? StandardCharsets.UTF_8 : module.getNioCharset();
		// With no hashSecret no digest is made and every link fails; an unknown algorithm also
		// gives null and so HASH_NOT_VALID.
		String expected = secret.isEmpty() ? null : digest(input, module.getHashingAlgorithm(), charset);
		// MessageDigest.isEqual takes the same time wherever the bytes differ; the match is
		// case-sensitive, so a hash sent in uppercase hex fails.
		if (expected == null || module.getHash() == null
				|| !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), module.getHash().getBytes(StandardCharsets.UTF_8))) {
			errors.add(HASH_NOT_VALID);
		}
		return errors;
	}

	private static boolean inTime(String time, long toleranceSeconds, LocalDateTime nowUtc) {
		try {
			// The time must be exactly yyyyMMddHHmmss and is read as UTC.
			LocalDateTime t = LocalDateTime.parse(time, TIME_FORMAT);
			// The gap counts both ways: with a tolerance of 60, a time 90 seconds before or after
			// now fails, and a tolerance of 0 lets only the same second pass.
			return Math.abs(Duration.between(t, nowUtc).getSeconds()) <= toleranceSeconds;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/** The lowercase hex digest of the text; null for an unknown algorithm. */
	public static String digest(String text, String algorithm, Charset charset) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(charset))) {
				// Two lowercase hex digits a byte: a 32-byte digest gives 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("Unknown hashing algorithm {}", algorithm);
			return null;
		}
	}

	/**
	 * Where a failed login goes: the callBack of a rightly signed link, else the login page (short
	 * form, relative to /views/), with the error codes in the parameter errors.
	 */
	public static String getErrorResponsePage(List<String> errors, String callBack, boolean isWeb, String shortWebLoginPage,
			String shortMobileLoginPage, String moduleName) {
		String codes = errors == null ? "" : String.join(",", errors);
		// The callBack is followed only when the hash was right, so a callBack that wasn't signed
		// is never used.
		if (StringUtils.isNotBlank(callBack) && (errors == null || !errors.contains(HASH_NOT_VALID))) {
			// "&" when the callBack has a query already: "a?x=1" with [timeNotValid, loginFailed]
			// gives "a?x=1&errors=timeNotValid%2CloginFailed".
			return callBack + (callBack.contains("?") ? "&" : "?") + "errors=" + encode(codes);
		}
		// For instance "login" with module "m" gives "login.jsf?errors=...&mod=m"; a null module
		// adds no mod.
		return (isWeb ? shortWebLoginPage : shortMobileLoginPage) + ".jsf?errors=" + encode(codes)
				+ (moduleName == null ? "" : "&mod=" + encode(moduleName));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is never reached.
			throw new IllegalStateException(e);
		}
	}
}
