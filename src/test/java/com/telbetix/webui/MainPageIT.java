/*
 * Checks the main page through HtmlUnit, mostly with scripts off, logged in through Servers. Each
 * test opens a FUN with open, follows links, buttons or partial requests, and checks the page or
 * the FUNs the provider received. Those FUNs are read either from the provider's log file or from
 * PageMenusIT.funs, whose text grows with each call. A test therefore notes its length as a mark
 * and checks only the part after it. Tests that need scripts enable them on their own client.
 */
package com.telbetix.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.inputpanel.FormsIT;
import com.telbetix.it.Servers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.htmlunit.WebClient;
import org.htmlunit.WebClientOptions;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** J15: the main page shows the screen of a FUN and moves around it. */
class MainPageIT {

	static HtmlPage open(WebClient client, String fun) throws Exception {
		// A null FUN opens the page with no parameter, which shows the session's start screen.
		return client.getPage(Servers.webup() + "/protected/web/webup.jsf" + (fun == null ? "" : "?fun=" + URLEncoder.encode(fun, "UTF-8")));
	}

	@Test
	void j15TheStartScreenShowsItsSectionsAndBackReturnsToIt() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage start = open(client, null);
			assertTrue(start.asXml().contains("Customers") && start.asXml().contains("Contacts"), "the start screen's components");
			// "No answer for" would show a FUN of the start left unanswered.
			assertFalse(start.asXml().contains("No answer for"), "every FUN of the session's start answered");
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("F(EXB;DEMO_TAB;LIS)") && log.contains("F(TRE;DEMO_TRE;LIS)"), "each component loaded by its FUN");
			HtmlPage table = open(client, "F(EXB;DEMO_TAB;LIS)");
			// Only a screen reached from another one has the back button, as the start screen's
			// check below confirms.
			assertTrue(table.getElementById("webup:back") != null, "a second screen can go back");
			HtmlPage back = table.getHtmlElementById("webup:back").click();
			assertTrue(back.asXml().contains("Contacts") && back.getElementById("webup:back") == null);
		}
	}

	/** J15: a screen's tab loads its component when chosen; a component zooms and loads again, the dialog too; home; the link to copy. */
	@Test
	void j15TabsZoomRefreshAndHomeOfAScreen() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage forms = open(client, "F(EXD;DEMO_FORMS;)");
			String html = forms.getWebResponse().getContentAsString();
			// The raw HTML is read because the link's ampersand is escaped as &amp; inside the
			// attribute.
			assertTrue(html.contains("navigator.clipboard.writeText('" + Servers.webup() + "?mod=free_default&amp;fun=F(EXD;DEMO_FORMS;)')"), "the link");
			String tabs = PageMenusIT.id(forms, "class=\"[^\"]*webup-section-tabs");
			// Marks the FUN text so that only what the tab change sends is checked.
			int mark = PageMenusIT.funs().length();
			// A partial request carrying the tabChange event, with CITYFLD as the new tab at index
			// 1.
			String city = PageMenusIT.ajax(client, forms, "webup", tabs, "javax.faces.behavior.event", "tabChange", "javax.faces.partial.event", "tabChange",
					tabs + "_newTab", tabs + ":tab_CITYFLD", tabs + "_tabindex", "1");
			assertTrue(PageMenusIT.funs().substring(mark).contains("F(FLD;DEMO_FLD;)") && city.contains("placeholder=\"City\""), "the tab's component loaded");
			// Zoom shows the summary alone, with back and without the tabs; zooming again returns
			// the screen.
			HtmlPage zoomed = forms.<HtmlElement> getFirstByXPath("//div[contains(@class,' SUMMARY ')]//button[contains(@class,'webup-zoom')]").click();
			assertTrue(zoomed.getElementById("webup:back") != null && !zoomed.asXml().contains("webup-section-tabs"), "the summary alone");
			HtmlPage back = zoomed.<HtmlElement> getFirstByXPath("//button[contains(@class,'webup-zoom')]").click();
			assertTrue(back.asXml().contains("webup-section-tabs"), "the screen again");
			mark = PageMenusIT.funs().length();
			HtmlPage dialog = back.<HtmlElement> getFirstByXPath("//div[contains(@class,' SUMMARY ')]//button[contains(@class,'webup-refresh')]").click();
			dialog = dialog.<HtmlElement> getFirstByXPath("//button[normalize-space(.)='Conferma']").click();
			// The dialog's confirm is sent as a partial request of refreshDialog.
			PageMenusIT.ajax(client, dialog, "webup", "webup:refreshDialog");
			String funs = PageMenusIT.funs().substring(mark);
			// indexOf before lastIndexOf means the dialog's FUN was sent at least twice since the
			// mark, and the OUT FUN at least once.
			assertTrue(funs.contains("F(OUT;DEMO_OUT;)") && funs.indexOf("F(EXB;DEMO_TAB;LIS) G(DLG)") < funs.lastIndexOf("F(EXB;DEMO_TAB;LIS) G(DLG)"), funs);
			HtmlPage home = dialog.getHtmlElementById("webup:home").click();
			assertTrue(home.asXml().contains("Contacts") && home.getElementById("webup:back") == null, "the start screen");
		}
	}

	/** J15: a form's tab is marked by the worst message of its fields, a required field left empty. */
	@Test
	void j15TheTabOfAFormsFieldInErrorIsMarked() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// A new-object form for class CN;COL with no key, so its required field starts empty.
			HtmlPage form = open(client, "F(EXD;NEW_OBJECT;) 1(CN;COL;)");
			assertFalse(form.asXml().contains("inp-tab-error"));
			HtmlPage refused = form.<HtmlElement> getFirstByXPath("//button[normalize-space(.)='Conferma']").click();
			// Confirming with that field empty marks the Customer tab.
			assertTrue(refused.getFirstByXPath("//li[contains(@class,'inp-tab-error')][normalize-space(.)='Customer']") != null, "the tab of the name");
		}
	}

	@Test
	void j17ACommandTypedInTheHeaderRunsWhatItsServiceGives() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage table = open(client, "F(EXB;DEMO_TAB;LIS)");
			// The value attribute is set directly; with scripts off, the button's submit sends it.
			table.getHtmlElementById("webup:command").setAttribute("value", "DEMO");
			HtmlPage demo = table.getHtmlElementById("webup:commandGo").click();
			assertTrue(demo.asXml().contains("Contacts"), "the command's FUN opened the demo screen");
		}
	}

	/** J17: a hint of the header's spotlight runs its command; a spotlight field of a form leads, hint after hint, to its value. */
	@Test
	void j17AHintOfTheHeaderSpotlightRunsAndASpotlightFieldLeadsToItsValue() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = open(client, null);
			// Typing DE offers the hint; choosing it is sent as itemSelect before the go button.
			assertTrue(PageMenusIT.ajax(client, page, "webup", "webup:spotlight", "webup:spotlight_query", "DE").contains(">The demo screen<"));
			PageMenusIT.ajax(client, page, "webup", "webup:spotlight", "javax.faces.behavior.event", "itemSelect", "webup:spotlight_hinput",
					"The demo screen", "webup:spotlight_itemSelect", "The demo screen");
			assertTrue(PageMenusIT.ajax(client, page, "webup", "webup:spotlightGo").contains("Turnover"), "the command ran");
			assertTrue(PageMenusIT.funs().contains("TYP(confirm) QRY(DEMO)"), "the hint's command");
			HtmlPage form = open(client, "F(EXD;DEMO_TABLES;CFG)");
			String field = PageMenusIT.id(form, "inp-spl");
			// Each step types the first text and expects the second as a hint: "svi" offers
			// "Sviluppo|", which leads to "Sviluppo Erbusco|" and then to "Aldo Bianchi|BIAALD".
			String[][] steps = { { "svi", "Sviluppo|" }, { "Sviluppo", "Sviluppo Erbusco|" }, { "Sviluppo Erbusco", "Aldo Bianchi|BIAALD" } };
			String answer = "";
			for (String[] step : steps) {
				assertTrue(PageMenusIT.ajax(client, form, "webup", field, field + "_query", step[0]).contains("data-item-value=\"" + step[1] + "\""), step[1]);
				answer = PageMenusIT.ajax(client, form, "webup", field, "javax.faces.behavior.event", "itemSelect", field + "_hinput", step[1],
						field + "_itemSelect", step[1]);
			}
			// The last choice becomes the field's value, and the part after the bar, BIAALD,
			// reaches the FUN.
			assertTrue(answer.contains("value=\"Aldo Bianchi|BIAALD\""), answer);
			assertTrue(PageMenusIT.funs().contains("AGENT='BIAALD'"), "the field's value");
			// A typed parenthesis still gives the first hint.
			assertTrue(PageMenusIT.ajax(client, form, "webup", field, field + "_query", "svi(").contains("data-item-value=\"Sviluppo|\""), "a parenthesis typed");
		}
	}

	/** J13: the FUN of an environment switch reopens the provider session on that environment and shows the page again. */
	@Test
	void j13AnEnvironmentSwitchReopensTheSessionOnTheNewEnvironment() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// A screen is opened first so that the switch has a page to show again.
			open(client, "F(EXB;DEMO_TAB;LIS)");
			HtmlPage again = open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;TEST)");
			// After the switch the browser ends on that earlier FUN's URL.
			assertTrue(again.getUrl().toString().contains("/protected/web/webup.jsf?fun=F(EXB;DEMO_TAB;LIS)"), again.getUrl().toString());
			assertTrue(again.asXml().contains("Customers"), "the page shown again on the new session");
			// Switching to TEST again is answered as already set, and an unknown environment is
			// answered as a refusal.
			assertTrue(open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;TEST)").asXml().contains("Current environment TEST is already set."));
			assertTrue(open(client, "F(FBK;JB_00_15;CHG.ENV) 1(;;NOSUCH)").asXml().contains("The environment NOSUCH refused the user"));
			// A refused switch leaves the old session working.
			assertTrue(open(client, "F(EXB;DEMO_TAB;LIS)").asXml().contains("GLOBEX"), "after a refusal the session goes on");
		}
	}

	/**
	 * J19: at load the page gets the device's position (*POSITION) and asks the desktop shell, which answers (*INELECTRON); the
	 * app shell's properties reach the page; a file (SVF) goes to the desktop shell; an industrial browser beeps.
	 */
	@Test
	void j19ThePositionAndTheShellsOfThePageGoToItsVariables() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			client.getOptions().setGeolocationEnabled(true);
			// A fixed position, 45.5 and 9.25 with 10 m accuracy, for the page's location request.
			client.getOptions().setGeolocation(new WebClientOptions.Geolocation(45.5, 9.25, 10, null, null, null, null));
			HtmlPage page = open(client, "F(EXB;DEMO_TAB;LIS)");
			// Defines a desktop shell answering Yes, fires load again so the page's handlers run
			// with it, then sends the app shell's properties.
			page.executeJavaScript("window.electron = { appRunIntoElectron: function() { retrieveAppRunIntoElectron([ { name: 'appRunIntoElectron', "
					+ "value: 'Yes' } ]); } }; window.dispatchEvent(new Event('load'));"
					+ "updateAppProperties([ { name: 'inapp', value: 'true' }, { name: 'webup_scrolling', value: 'true' } ]);");
			client.waitForBackgroundJavaScriptStartingBefore(20000);
			assertTrue(page.getBody().getAttribute("class").contains("webupScrolling"), "the app's scrolling");
			// Scripts are off from here; the values got above stay in the session and fill the
			// FUN's variables.
			client.getOptions().setJavaScriptEnabled(false);
			open(client, "F(EXB;DEMO_TAB;LIS) 1(;;[*POSITION]) 2(;;[*INELECTRON])");
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			// [*POSITION] becomes "45.5,9.25" and [*INELECTRON] becomes "Yes".
			assertTrue(log.contains("F(EXB;DEMO_TAB;LIS) 1(;;45.5,9.25) 2(;;Yes)"), "the variables in a FUN");
			// Selecting node 0_2 of the left menu on the start page returns the script that saves
			// a file.
			String saved = PageMenusIT.ajax(client, open(client, null), "leftObjectMenu", "leftObjectMenu:menuTree", "javax.faces.behavior.event",
					"select", "leftObjectMenu:menuTree_instantSelection", "0_2");
			// The expected Base64 of the CSV text the menu gives.
			String file = Base64.getEncoder().encodeToString("Customer;City\nACME;Milan".getBytes(StandardCharsets.UTF_8));
			assertTrue(saved.contains("electron.saveFile('" + file), "the menu's file handed to the desktop shell");
			// This user agent is taken as an industrial browser.
			client.addRequestHeader("User-Agent", "Mozilla/5.0 Ivanti");
			assertTrue(open(client, "F(*VIRTUAL;BEEP;)").asXml().contains("confirmBeepBrowser(0,0,0)"), "the industrial browser's beep");
		}
	}

	/** J15: a component whose FUN has a setup parameter is configured in the form it names, its field F the FUN it is drawn again from. */
	@Test
	void j15AComponentIsConfiguredInTheFormOfItsSetupParameter() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true); // the dialog's buttons send their index by script
			client.getOptions().setThrowExceptionOnScriptError(false);
			// Clicks the screen's configure button through FormsIT.click, with scripts on for the
			// dialog.
			HtmlPage page = FormsIT.click(client, open(client, "F(EXD;DEMO_TABLES;)").getFirstByXPath("//button[contains(@class,'webup-configure')]"));
			// The F field of the configurator dialog holds the component's FUN with its setup
			// parameter.
			HtmlInput fun = page.getFirstByXPath("//form[@id='configuratorDialogForm']//div[contains(@class,'conf-field-F')]//input");
			assertEquals("F(EXB;DEMO_TAB;LIS) SP(INP;DEMO_INP;SEZ)", fun.getValue(), "the component's FUN");
			fun.setValue("F(EXB;DEMO_TABLES;LIS) SP(INP;DEMO_INP;SEZ)");
			// Marks the FUN text so that only what confirming sends is checked.
			int mark = PageMenusIT.funs().length();
			FormsIT.click(client, page.getFirstByXPath("//form[@id='configuratorDialogForm']//button[contains(@class,'conf-confirm')]"));
			assertTrue(PageMenusIT.funs().substring(mark).contains("F(EXB;DEMO_TABLES;LIS) SP(INP;DEMO_INP;SEZ)"), "drawn again from the new FUN");
		}
	}

	@Test
	void j12LogOutClosesTheSessionAndSendsToTheLoginPage() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// Logout ends on the login page, and the provider log shows the session's /logout.
			HtmlPage out = open(client, null).getHtmlElementById("webup:logout").click();
			assertTrue(out.getUrl().toString().contains("/views/web/webuplogin.jsf"), out.getUrl().toString());
			// After logout, /index also leads to the login page.
			assertTrue(((HtmlPage) client.getPage(Servers.webup() + "/index")).getUrl().toString().contains("webuplogin"));
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("/logout"), "the provider session closed");
		}
		// When logged in with a module, logout keeps that module in the login URL.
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
			// NUMTEST(2) with PAYLOAD_START(10) and MULTIPLY(3) gives test 0 with 10 bytes and
			// test 1 with 30; no result may read false.
			assertTrue(text.contains("Bytes received size") && text.contains("\t10\t") && text.contains("\n1\t30\t") && !text.contains("false"), text);
		}
	}

	@Test
	void j47TheBigDataServiceMakesAThousandItems() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String text = open(client, "F(TRE;JB_00_11;CMP.PAT)").asNormalizedText();
			// Items #0 to #999, a thousand in all.
			assertTrue(text.contains("Item #0") && text.contains("Item #999"), text);
			String atm = open(client, "F(ATM;JB_00_11;CMP.ATM)").getWebResponse().getContentAsString();
			// The same service, asked as an activity timeline (ATM), draws the tree's entries.
			assertTrue(atm.contains("Mobile conversation on Monday") && atm.contains("Assigned To: Elena Gialli"), "the activity timeline draws the tree");
		}
	}
}
