/*
 * Integration tests that send plain HTTP requests through HtmlUnit to a running server whose base
 * URL comes from Servers, and check status codes, redirect targets, headers, page tokens and files
 * on disk. The get helper builds a fresh client for each request with redirects, status-code
 * exceptions and JavaScript turned off, so each test sees the raw first answer, including a 302
 * and its Location header. j1, j3, j4 and j5 use the URL from Servers.webup(). j2 gets its own
 * base URL from Servers.start with a name and a configuration text, so the maintenance setting
 * stays off the shared server.
 */
package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.WebResponse;
import org.junit.jupiter.api.Test;

/** J1-J5: the start path of the war on Payara Micro, asked over HTTP. */
class StartIT {

	/**
	 * A mobile browser user agent; when it is sent, the index and maintenance redirects end at the
	 * /views/mobile/ page instead of /views/web/.
	 */
	static final String PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 14_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148";

	/**
	 * Makes one GET with a new WebClient that try-with-resources closes, so no cookies or session
	 * carry over between calls; a null userAgent keeps the client's default header.
	 */
	static WebResponse get(String url, String userAgent) throws Exception {
		try (WebClient client = new WebClient()) {
			// Redirects are off so a 302 comes back as is and its Location can be checked; failing
			// statuses return instead of throwing, so their codes can be compared.
			client.getOptions().setRedirectEnabled(false);
			client.getOptions().setThrowExceptionOnFailingStatusCode(false);
			// Only the server's markup is checked, so scripts in the page are not run.
			client.getOptions().setJavaScriptEnabled(false);
			if (userAgent != null) {
				client.addRequestHeader("User-Agent", userAgent);
			}
			return client.getPage(url).getWebResponse();
		}
	}

	@Test
	void j5StartupSeedsConfigurationAndStartsStartupBeans() throws Exception {
		// The return value is unused here; the call comes before the file checks, so they run only
		// after it has returned.
		Servers.webup();
		// Paths are relative to the working directory, with target/it/main holding the seeded
		// configuration tree and server.log.
		Path home = Paths.get("target", "it", "main");
		Path config = home.resolve("etc/webup/webup");
		assertTrue(Files.exists(config.resolve("configuration.properties")));
		assertTrue(Files.exists(config.resolve("login/free_default.properties")));
		assertTrue(Files.exists(config.resolve("resources/background/nowMaterial.png")));
		assertTrue(Files.exists(config.resolve("resources/paypal/paypal.properties")));
		// server.log is read whole as UTF-8 and searched for the creation line of the
		// configuration bean.
		String log = new String(Files.readAllBytes(home.resolve("server.log")), "UTF-8");
		assertTrue(log.contains("Starting bean com.telbetix.webup.config.WebUPConfig"), "the @Startup bean is created");
	}

	@Test
	void j4HealthProbesAnswer() throws Exception {
		assertEquals(200, get(Servers.webup() + "/api/health/livez", null).getStatusCode());
		assertEquals(200, get(Servers.webup() + "/api/health/readyz", null).getStatusCode());
	}

	@Test
	void j1IndexSendsAVisitorWithoutSessionToTheLoginPage() throws Exception {
		// The fun query value, with its parentheses and semicolons, must reach the end of the
		// login redirect unchanged.
		WebResponse web = get(Servers.webup() + "/index?fun=F(EXB;X;Y)", null);
		assertEquals(302, web.getStatusCode());
		assertTrue(web.getResponseHeaderValue("Location").endsWith("/webup/views/web/webuplogin.jsf?fun=F(EXB;X;Y)"));
		// With the phone user agent and no query, the Location ends at the mobile login page with
		// no parameters.
		WebResponse phone = get(Servers.webup() + "/index", PHONE);
		assertTrue(phone.getResponseHeaderValue("Location").endsWith("/webup/views/mobile/webuplogin.jsf"));
	}

	@Test
	void j3ResponsesCarryTheConfiguredHeadersAndEachViewItsToken() throws Exception {
		// Two separate requests, each from a fresh client; the token taken from each answer must
		// differ.
		WebResponse first = get(Servers.webup() + "/views/web/webupmaintenance.jsf", null);
		assertEquals("SAMEORIGIN", first.getResponseHeaderValue("X-Frame-Options"));
		assertEquals("frame-ancestors 'self'", first.getResponseHeaderValue("Content-Security-Policy"));
		WebResponse second = get(Servers.webup() + "/views/web/webupmaintenance.jsf", null);
		assertNotEquals(token(first), token(second));
	}

	private static String token(WebResponse response) {
		// The token is read from the csrf-token meta attribute, and the pattern takes exactly 36
		// lowercase hex digits and hyphens, the length of a UUID string.
		Matcher m = Pattern.compile("name=\"csrf-token\" content=\"([0-9a-f-]{36})\"").matcher(response.getContentAsString());
		assertTrue(m.find(), "the page carries its view token");
		return m.group(1);
	}

	@Test
	void j2MaintenanceModeSendsEveryPageToTheMaintenancePage() throws Exception {
		// A separate server named maintenance with two properties, one turning on the maintenance
		// page; its base URL replaces Servers.webup() for the rest of this test.
		String base = Servers.start("maintenance", "loginMode=free_default\nshowMaintenancePage=true\n");
		WebResponse web = get(base + "/index", null);
		assertEquals(302, web.getStatusCode());
		assertTrue(web.getResponseHeaderValue("Location").endsWith("/webup/views/web/webupmaintenance.jsf"));
		// The health probe is redirected too, and with the phone user agent it goes to the mobile
		// maintenance page.
		assertTrue(get(base + "/api/health/livez", PHONE).getResponseHeaderValue("Location")
				.endsWith("/webup/views/mobile/webupmaintenance.jsf"));
		// The maintenance page itself answers 200 rather than redirecting again.
		WebResponse page = get(base + "/views/web/webupmaintenance.jsf", null);
		assertEquals(200, page.getStatusCode());
		assertTrue(page.getContentAsString().contains("maintenance"));
	}
}
