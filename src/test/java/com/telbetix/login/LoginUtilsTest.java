/*
 * Unit tests of the external login checks in LoginUtils. module() fills a login module with a
 * fixed secret, algorithm, tolerance and the values cb, sf, v and f, and each test builds the
 * expected hash by concatenating them in the order the check uses. NOW and T are the same instant,
 * as a LocalDateTime and as the link's time text. The tests also cover the digest format and the
 * page a failed link returns to.
 */
package com.telbetix.login;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.user.loginModules.DirectLogin;
import com.telbetix.user.loginModules.FunLogin;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.webup.config.WebUPConfig;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The signature of the external login links (J9). */
class LoginUtilsTest {

	static final LocalDateTime NOW = LocalDateTime.of(2024, 5, 6, 7, 8, 9);

	static final String T = "20240506070809";

	/**
	 * The method returns the same module typed as M, so a caller can go on with a subclass setter
	 * such as setFunUser.
	 */
	static <M extends LoginModule> M module(M m, String tolerance, String hash) {
		Properties p = new Properties();
		p.setProperty("hashSecret", "s3cret");
		p.setProperty("hashingAlgorithm", "SHA-256");
		p.setProperty("elapsedToleranceSeconds", tolerance);
		m.setProp(p);
		m.setWebUPConfig(new WebUPConfig());
		m.setHash(hash);
		m.setCallBack("cb");
		m.setSfunction("sf");
		m.setVar("v");
		m.setFun("f");
		return m;
	}

	static String sha256(String text) {
		return LoginUtils.digest(text, "SHA-256", UTF_8);
	}

	@Test
	void theDigestIsLowercaseHex() {
		// This is the published SHA-256 test vector for "abc", so the assertion pins lowercase hex
		// with no separators.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256("abc"));
	}

	@Test
	void aDirectLinkSignsTimeSecretCallBackSfunctionVarFunWithinTheTolerance() {
		String hash = sha256(T + "s3cret" + "cb" + "sf" + "v" + "f");
		// A check made 60 seconds after T passes, so the limit is inclusive. A check made 61
		// seconds before T fails, so a link time that lies ahead of the clock is refused too.
		assertEquals(Collections.emptyList(), LoginUtils.checkLogin(module(new DirectLogin(), "60", hash), T, NOW.plusSeconds(60)));
		assertEquals(Arrays.asList(LoginUtils.TIME_NOT_VALID), LoginUtils.checkLogin(module(new DirectLogin(), "60", hash), T, NOW.minusSeconds(61)));
		// Swapping v and f in the signed text breaks the hash, because the order of the parts
		// matters.
		assertEquals(Arrays.asList(LoginUtils.HASH_NOT_VALID),
				LoginUtils.checkLogin(module(new DirectLogin(), "60", sha256(T + "s3cret" + "cb" + "sf" + "f" + "v")), T, NOW));
	}

	@Test
	void aFunLinkSignsItsParameterFirstAndFunBeforeVar() {
		// A FunLogin signs funUser first, then T, the secret, cb and sf, and then f before v. This
		// is the reverse of the direct order.
		FunLogin m = module(new FunLogin(), "60", sha256("alice" + T + "s3cret" + "cb" + "sf" + "f" + "v"));
		m.setFunUser("alice");
		assertTrue(LoginUtils.checkLogin(m, T, NOW).isEmpty());
		m.setFunUser("bob");
		assertEquals(Arrays.asList(LoginUtils.HASH_NOT_VALID), LoginUtils.checkLogin(m, T, NOW));
	}

	@Test
	void aNegativeToleranceLeavesTheTimeOut() {
		// With a negative tolerance, a null time passes and the signed text has no time part:
		// s3cret, cb, sf, v, f.
		assertTrue(LoginUtils.checkLogin(module(new DirectLogin(), "-1", sha256("s3cret" + "cb" + "sf" + "v" + "f")), null, NOW).isEmpty());
	}

	@Test
	void aFailedLinkGoesBackToItsCallBackOnlyWhenRightlySigned() {
		// When the hash is valid, the error goes back to the callBack. It is appended with &
		// because the callBack already has a query.
		assertEquals("http://site/back?x=1&errors=loginFailed",
				LoginUtils.getErrorResponsePage(Arrays.asList(LoginUtils.LOGIN_FAILED), "http://site/back?x=1", true, "web/webuplogin", "mobile/webuplogin", "ext"));
		// When the hash is not valid, the callBack is ignored and the answer is the login page,
		// with the error and mod=ext.
		assertEquals("mobile/webuplogin.jsf?errors=hashNotValid&mod=ext",
				LoginUtils.getErrorResponsePage(Arrays.asList(LoginUtils.HASH_NOT_VALID), "http://evil/", false, "web/webuplogin", "mobile/webuplogin", "ext"));
	}
}
