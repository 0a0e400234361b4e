package com.telbetix.webui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.htmlunit.WebClient;
import org.htmlunit.WebClientOptions;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** J15: the main page shows the screen of a FUN and moves around it. */
class MainPageIT {

	static HtmlPage open(WebClient client, String fun) throws Exception {
		return client.getPage(Servers.webup() + "/protected/web/webup.jsf" + (fun == null ? "" : "?fun=" + URLEncoder.encode(fun, "UTF-8")));
	}

	@Test
	void j15TheStartScreenShowsItsSectionsAndBackReturnsToIt() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage start = open(client, null);
			assertTrue(start.asXml().contains("Customers") && start.asXml().contains("Contacts"), "the start screen's components");
			assertFalse(start.asXml().contains("No answer for"), "every FUN of the session's start answered");
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("F(EXB;DEMO_TAB;LIS)") && log.contains("F(TRE;DEMO_TRE;LIS)"), "each component loaded by its FUN");
			HtmlPage table = open(client, "F(EXB;DEMO_TAB;LIS)");
			assertTrue(table.getElementById("webup:back") != null, "a second screen can go back");
			HtmlPage back = table.getHtmlElementById("webup:back").click();
			assertTrue(back.asXml().contains("Contacts") && back.getElementById("webup:back") == null);
		}
	}

	@Test
	void j17ACommandTypedInTheHeaderRunsWhatItsServiceGives() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage table = open(client, "F(EXB;DEMO_TAB;LIS)");
			table.getHtmlElementById("webup:command").setAttribute("value", "DEMO");
			HtmlPage demo = table.getHtmlElementById("webup:commandGo").click();
			assertTrue(demo.asXml().contains("Contacts"), "the command's FUN opened the demo screen");
		}
	}

	/** J13: the FUN of an environment switch reopens the provider session on that environment and shows the page again. */
	@Test
	void j13AnEnvironmentSwitchReopensTheSessionOnTheNewEnvironment() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			open(client, "F(EXB;DEMO_TAB;LIS)");
			HtmlPage again = open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;TEST)");
			assertTrue(again.getUrl().toString().contains("/protected/web/webup.jsf?fun=F(EXB;DEMO_TAB;LIS)"), again.getUrl().toString());
			assertTrue(again.asXml().contains("Customers"), "the page shown again on the new session");
			assertTrue(open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;TEST)").asXml().contains("Current environment TEST is already set."));
			assertTrue(open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;NOSUCH)").asXml().contains("The environment NOSUCH refused the user"));
			assertTrue(open(client, "F(EXB;DEMO_TAB;LIS)").asXml().contains("GLOBEX"), "after a refusal the session goes on");
		}
	}

	/**
	 * J19: at load the page gets the device's position (*POSITION) and asks the desktop shell, which answers (*INELECTRON); the
	 * app shell's properties reach the page; an industrial browser beeps.
	 */
	@Test
	void j19ThePositionAndTheShellsOfThePageGoToItsVariables() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			client.getOptions().setGeolocationEnabled(true);
			client.getOptions().setGeolocation(new WebClientOptions.Geolocation(45.5, 9.25, 10, null, null, null, null));
			HtmlPage page = open(client, "F(EXB;DEMO_TAB;LIS)");
			page.executeJavaScript("window.electron = { appRunIntoElectron: function() { retrieveAppRunIntoElectron([ { name: 'appRunIntoElectron', "
					+ "value: 'Yes' } ]); } }; window.dispatchEvent(new Event('load'));"
					+ "updateAppProperties([ { name: 'inapp', value: 'true' }, { name: 'webup_scrolling', value: 'true' } ]);");
			client.waitForBackgroundJavaScriptStartingBefore(20000);
			assertTrue(page.getBody().getAttribute("class").contains("webupScrolling"), "the app's scrolling");
			client.getOptions().setJavaScriptEnabled(false);
			open(client, "F(EXB;DEMO_TAB;LIS) 1(;;[*POSITION]) 2(;;[*INELECTRON])");
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("F(EXB;DEMO_TAB;LIS) 1(;;45.5,9.25) 2(;;Yes)"), "the variables in a FUN");
			client.addRequestHeader("User-Agent", "Mozilla/5.0 Ivanti");
			assertTrue(open(client, "F(*VIRTUAL;BEEP;)").asXml().contains("confirmBeepBrowser(0,0,0)"), "the industrial browser's beep");
		}
	}

	@Test
	void j12LogOutClosesTheSessionAndSendsToTheLoginPage() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage out = open(client, null).getHtmlElementById("webup:logout").click();
			assertTrue(out.getUrl().toString().contains("/views/web/webuplogin.jsf"), out.getUrl().toString());
			assertTrue(((HtmlPage) client.getPage(Servers.webup() + "/index")).getUrl().toString().contains("webuplogin"));
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("/logout"), "the provider session closed");
		}
		try (WebClient client = Servers.loggedIn(Servers.webup(), "?mod=free_default")) {
			HtmlPage out = open(client, null).getHtmlElementById("webup:logout").click();
			assertTrue(out.getUrl().toString().endsWith("/views/web/webuplogin.jsf?mod=free_default"), "back to the module asked");
		}
	}

	@Test
	void j44TheCacheServiceListsTheFunsAsked() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String text = open(client, "F(EXB;JB_00_07;LIS.ALL)").asNormalizedText();
			assertTrue(text.contains("Hit count") && text.contains("F(TRE;APP_MODULES;)"), text);
		}
	}

	@Test
	void j46TheEchoServiceTimesEachCallWithAGrowingPayload() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String text = open(client, "F(EXB;JB_00_09;CALL.ECHO) P(NUMTEST(2) NUMCALL(1) PAYLOAD_START(10) MULTIPLY(3))").asNormalizedText();
			assertTrue(text.contains("Bytes received size") && text.contains("\t10\t") && text.contains("\n1\t30\t") && !text.contains("false"), text);
		}
	}

	@Test
	void j47TheBigDataServiceMakesAThousandItems() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String text = open(client, "F(TRE;JB_00_11;CMP.PAT)").asNormalizedText();
			assertTrue(text.contains("Item #0") && text.contains("Item #999"), text);
		}
	}
}
