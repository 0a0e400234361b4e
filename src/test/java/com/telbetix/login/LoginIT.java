/*
 * Integration tests that drive the login pages of running servers with HtmlUnit and assert on
 * status codes, Location headers and page text. The default server comes from Servers.webup(). A
 * second server, started once in startWithModules, has four extra module files written into its
 * login folder, and its base URL is kept in modules for the tests of those modules. Each test uses
 * the client field for its cookies and session, and the client is closed after the test.
 * JavaScript and redirects are off by default, so a successful login is seen as a 302 whose
 * Location ends in MAIN_PAGE.
 */
package com.telbetix.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J8-J14: the login pages on the started war, with the provider stand-in. */
class LoginIT {

	/**
	 * Every successful login in these tests is expected to redirect to a Location ending in this
	 * path.
	 */
	static final String MAIN_PAGE = "/webup/protected/web/webup.jsf";

	/** A war whose login page offers more modules, written into its config folder. */
	static String modules;

	/**
	 * JUnit 5 creates a new instance for each test method by default, so each test gets its own
	 * client and no cookies from an earlier test.
	 */
	WebClient client = client();

	@BeforeAll
	static void startWithModules() throws Exception {
		// The config line lists the five modules the login page may offer. The files written below
		// define four of them; free_default has no file here.
		modules = Servers.start("login", "loginMode=free_default,ext,stay,hidden,onrequest\n");
		Path login = Paths.get("target/it/login/etc/webup/webup/login");
		// This tail goes into each module file, so all four modules use the same provider and
		// system.
		String provider = "telbetixProvider=" + Servers.provider() + "\nsystem=LOCAL\n";
		// These hash settings let the signed links of j9 and j12 log in. With a tolerance of 300
		// seconds, a link one hour old is refused.
		write(login.resolve("ext.properties"), "type=DIRECT\ntitle=Ext\nuser=demo\npassword=demo\nhashSecret=s3cret\n"
				+ "hashingAlgorithm=SHA-256\nelapsedToleranceSeconds=300\n" + provider);
		// This module turns on persistent login, which j10 uses through the connected checkbox.
		write(login.resolve("stay.properties"), "type=DIRECT\ntitle=Stay\npersistentLoginActivated=true\n" + provider);
		// With visibility=false, this module must never be listed, as the last test checks.
		write(login.resolve("hidden.properties"), "type=DIRECT\ntitle=Hidden\nvisibility=false\n" + provider);
		// This module is listed only when a request names it with mod=onrequest.
		write(login.resolve("onrequest.properties"), "type=DIRECT\ntitle=On request\nvisibility=trueIfRequested\n" + provider);
	}

	/**
	 * Files.write with no options creates or truncates the file, so a file left by an earlier run
	 * is replaced.
	 */
	static void write(Path file, String text) throws Exception {
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Redirects are off so a test can read the 302 and its Location itself. Failing status codes
	 * do not throw, so error pages can still be read. JavaScript is off, so forms are submitted as
	 * plain HTML.
	 */
	static WebClient client() {
		WebClient c = new WebClient();
		c.getOptions().setJavaScriptEnabled(false);
		c.getOptions().setRedirectEnabled(false);
		c.getOptions().setThrowExceptionOnFailingStatusCode(false);
		return c;
	}

	@AfterEach
	void close() {
		client.close();
	}

	Page get(String url) throws Exception {
		return client.getPage(url);
	}

	/** Fills the named fields of the page's form and presses its button. */
	static Page submit(Page page, String form, String button, String... nameValues) throws Exception {
		HtmlForm f = ((HtmlPage) page).getFormByName(form);
		for (int i = 0; i < nameValues.length; i += 2) {
			f.getInputByName(nameValues[i]).setValue(nameValues[i + 1]);
		}
		return f.getButtonByName(form + ":" + button).click();
	}

	static String location(Page page) {
		// If the response is not a redirect, the body becomes the failure message, which shows the
		// page that came instead.
		assertEquals(302, page.getWebResponse().getStatusCode(), page.getWebResponse().getContentAsString());
		return page.getWebResponse().getResponseHeaderValue("Location");
	}

	static String text(Page page) {
		return page.getWebResponse().getContentAsString();
	}

	@Test
	void j8LogInWithTheDefaultModule() throws Exception {
		String base = Servers.webup();
		// Without a session, the protected page redirects to the login page.
		assertTrue(location(get(base + "/protected/web/webup.jsf")).endsWith("/webup/views/web/webuplogin.jsf"));
		Page login = get(base + "/views/web/webuplogin.jsf");
		// A wrong password leaves the browser on the login page with an error, and the same page
		// is used for the retry.
		Page wrong = submit(login, "loginDirectForm", "login", "user", "demo", "password", "wrong");
		assertTrue(text(wrong).contains("Wrong user or password"));
		Page in = submit(wrong, "loginDirectForm", "login", "user", "demo", "password", "demo");
		assertTrue(location(in).endsWith(MAIN_PAGE));
		// After login, the client's session cookie lets the protected page through with 200
		// instead of a redirect.
		assertEquals(200, get(base + "/protected/web/webup.jsf").getWebResponse().getStatusCode(), "past the filter");
		assertTrue(location(get(base + "/index")).endsWith(MAIN_PAGE));
	}

	@Test
	void j11ChangeAnExpiredPassword() throws Exception {
		// a user of this test, so that the stand-in's own expired user stays as it is
		Files.write(Servers.providerData().resolve("users.txt"), "\nrenewer:old:expired\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Page login = get(Servers.webup() + "/views/web/webuplogin.jsf");
		// For this user, a correct login answers with a page that holds changePasswordForm instead
		// of a redirect.
		Page change = submit(login, "loginDirectForm", "login", "user", "renewer", "password", "old");
		Page changed = submit(change, "changePasswordForm", "change", "oldpassword", "old", "newpassword", "fresh", "newpassword2", "fresh");
		assertTrue(text(changed).contains("Password changed"));
		// The new password logs in, which shows the change was stored.
		assertTrue(location(submit(changed, "loginDirectForm", "login", "user", "renewer", "password", "fresh")).endsWith(MAIN_PAGE));
	}

	/**
	 * Builds a link whose t is the time as yyyyMMddHHmmss and whose hash is the SHA-256 of t
	 * followed by the secret. For example, t=20240506070809 with s3cret is signed over
	 * "20240506070809s3cret". A separate, closed client is used, so the test's own session plays
	 * no part.
	 */
	String extLogin(LocalDateTime time, String secret) throws Exception {
		String t = time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		try (WebClient c = client()) {
			return location(c.getPage(modules + "/views/webupExtLogin.jsf?mod=ext&t=" + t + "&hash=" + LoginUtils.digest(t + secret, "SHA-256", StandardCharsets.UTF_8)));
		}
	}

	@Test
	void j9ExternalLoginWithASignedLink() throws Exception {
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		// The right secret at the current time redirects to the main page. A wrong secret sends
		// the browser back to the login page with hashNotValid.
		assertTrue(extLogin(now, "s3cret").endsWith(MAIN_PAGE));
		assertTrue(extLogin(now, "guess").contains("/views/web/webuplogin.jsf?errors=hashNotValid"));
		// A link one hour old is 3600 seconds away, beyond the 300-second tolerance, so it fails
		// on time even with the right secret.
		assertTrue(extLogin(now.minusHours(1), "s3cret").contains("errors=timeNotValid"));
	}

	/** J9, J12: a link signed over a var with accents (UTF-8) logs in; the logout goes back to the link's module. */
	@Test
	void j12TheLogoutOfALinksLoginGoesBackToItsModule() throws Exception {
		// The var value has accented letters. It is URL-encoded in the query but signed over its
		// UTF-8 text, so the login succeeds only if the server decodes it as UTF-8 before checking
		// the hash.
		String t = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), var = "CITTÀ(Forlì)";
		// Redirects are turned on for this test, so the final URLs after login and after logout
		// can be compared.
		client.getOptions().setRedirectEnabled(true);
		HtmlPage main = client.getPage(modules + "/views/webupExtLogin.jsf?mod=ext&t=" + t + "&var=" + URLEncoder.encode(var, "UTF-8") + "&hash="
				+ LoginUtils.digest(t + "s3cret" + var, "SHA-256", StandardCharsets.UTF_8));
		assertTrue(main.getUrl().toString().endsWith(MAIN_PAGE), main.getUrl().toString());
		HtmlPage out = main.getHtmlElementById("webup:logout").click();
		assertTrue(out.getUrl().toString().endsWith("/views/web/webuplogin.jsf?mod=ext"), out.getUrl().toString());
	}

	@Test
	void j10StayConnected() throws Exception {
		// The connected checkbox is ticked on the same page object that submit then sends.
		Page login = get(modules + "/views/web/webuplogin.jsf?mod=stay");
		((HtmlPage) login).getFormByName("loginDirectForm").getInputByName("connected").setChecked(true);
		assertTrue(location(submit(login, "loginDirectForm", "login", "user", "demo", "password", "demo")).endsWith(MAIN_PAGE));
		String token = client.getCookieManager().getCookie("token").getValue();
		// Two fresh browsers start with the same three cookies. The first one is let in and gets a
		// new token. The second one then presents the token already spent and gets the login page
		// with 200 instead of a redirect.
		try (WebClient other = withCookies(); WebClient stale = withCookies()) {
			assertTrue(location(other.getPage(modules + "/views/web/webuplogin.jsf?mod=stay")).endsWith(MAIN_PAGE));
			assertNotEquals(token, other.getCookieManager().getCookie("token").getValue(), "the token rotates");
			assertEquals(200, stale.getPage(modules + "/views/web/webuplogin.jsf?mod=stay").getWebResponse().getStatusCode(),
					"a spent token logs in no more");
		}
	}

	/** A new browser with the stay-connected cookies of this one. */
	WebClient withCookies() {
		// Copies the token, serie and user cookies, the three the persistent login is tested with.
		WebClient other = client();
		for (String name : new String[] { "token", "serie", "user" }) {
			other.getCookieManager().addCookie(client.getCookieManager().getCookie(name));
		}
		return other;
	}

	@Test
	void j14TestTheModules() throws Exception {
		// tab=1 opens the tab with the module test buttons. The buttons are found by their label
		// text.
		HtmlPage tests = (HtmlPage) get(modules + "/views/web/webuplogin.jsf?tab=1");
		HtmlPage ok = ((HtmlButton) tests.getFirstByXPath("//button[contains(., 'Test ext')]")).click();
		assertTrue(text(ok).contains("Test connection success"));
		// The second button is clicked on the page the first click returned, so that page must
		// still show the buttons.
		HtmlPage ko = ((HtmlButton) ok.getFirstByXPath("//button[contains(., 'Test free_default')]")).click();
		assertTrue(text(ko).contains("Test KO"));
	}

	@Test
	void modulesKeepTheOrderAskedAndOnlyTheVisibleOnes() throws Exception {
		// modulesOrder sets the order of the listed modules, and modulesHidden marks ext as
		// hidden.
		String page = text(get(modules + "/views/web/webuplogin.jsf?modulesOrder=stay;free_default&modulesHidden=ext"));
		// (?s) lets . match line breaks, so the regex checks the order stay, free_default, hidden
		// ext across the whole page.
		assertTrue(page.matches("(?s).*data-module=\"stay\".*data-module=\"free_default\".*data-hidden=\"ext\".*"), page);
		assertTrue(!page.contains("data-module=\"hidden\"") && !page.contains("data-module=\"onrequest\""));
		// A module with visibility trueIfRequested appears once mod names it.
		assertTrue(text(get(modules + "/views/web/webuplogin.jsf?mod=onrequest")).contains("data-module=\"onrequest\""));
	}
}
