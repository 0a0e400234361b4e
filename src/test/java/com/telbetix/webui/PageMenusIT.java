/*
 * Integration tests that drive the running web UI over HTTP with HtmlUnit and check both the
 * answers and the provider's log. Each test logs in through Servers, opens a screen with open,
 * finds component ids in its HTML with id or tipCommand, and replays the PrimeFaces partial
 * requests with ajax. The effect of a click is checked in two places: in the partial answer, and
 * in the text funs reads from the provider's log, which records the FUNs the screens ran.
 * loggedInAtLevel briefly rewrites the provider's init.xml so that one session logs in at another
 * user level.
 */
package com.telbetix.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** J16, J24, J31: the main page's menus, its title bar and the component toolbar (on a phone too), the tooltip of an object. */
class PageMenusIT {

	static HtmlPage open(WebClient client, String fun) throws Exception {
		// Without fun the main page opens with no query string; otherwise fun is URL-encoded, so
		// its spaces and parentheses reach the server intact.
		return client.getPage(Servers.webup() + "/protected/web/webup.jsf" + (fun == null ? "" : "?fun=" + URLEncoder.encode(fun, "UTF-8")));
	}

	/** The id of the first element whose tag (with its attributes) matches the pattern. */
	static String id(HtmlPage page, String pattern) {
		// The id must come before the matched text in the same tag, because [^>]* cannot cross a
		// '>' unless the pattern itself holds one. So with ">Orders<" the id is taken from the tag
		// that closes just before the text: in <a id="x:1" class="b">Orders< the result is "x:1".
		// A pattern attribute that comes before id in its tag does not match.
		Matcher m = Pattern.compile("<[^>]*id=\"([^\"]+)\"[^>]*" + pattern).matcher(page.getWebResponse().getContentAsString());
		// With no match the test fails, and the pattern is the failure message.
		assertTrue(m.find(), pattern);
		return m.group(1);
	}

	/** The partial answer of the ajax request a component of that form sends, with the extra parameters (name, value, ...). */
	static String ajax(WebClient client, HtmlPage page, String form, String source, String... extra) throws Exception {
		List<NameValuePair> params = new ArrayList<>();
		// The view state is always read from the form named webup, whatever form is passed, so
		// every request posts back the state of the page as it was first loaded.
		params.add(new NameValuePair("javax.faces.ViewState", page.getFormByName("webup").getInputByName("javax.faces.ViewState").getValue()));
		// The form name is sent as its own value, and the source is both executed and sent as
		// name=value, as a clicked button is. The answer always re-renders webup and historyDlg.
		String[] common = { form, form, "javax.faces.partial.ajax", "true", "javax.faces.source", source, "javax.faces.partial.execute", source,
				"javax.faces.partial.render", "webup historyDlg", source, source };
		for (String[] p : new String[][] { common, extra }) {
			// The pairs are read two at a time, so extra must have an even length; an odd one
			// makes p[i + 1] throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < p.length; i += 2) {
				params.add(new NameValuePair(p[i], p[i + 1]));
			}
		}
		WebRequest request = new WebRequest(page.getUrl(), HttpMethod.POST);
		request.setRequestParameters(params);
		// This header makes the server treat the POST as a partial request and return the partial
		// response XML, not a whole page.
		request.setAdditionalHeader("Faces-Request", "partial/ajax");
		return client.getPage(request).getWebResponse().getContentAsString();
	}

	/** The id of the tooltip's remote command of that name. */
	static String tipCommand(HtmlPage page, String name) {
		// The page declares each remote command as "name = function() {PrimeFaces.ab({s:"id"", and
		// the group captures that source id.
		Matcher m = Pattern.compile(name + " = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"").matcher(page.getWebResponse().getContentAsString());
		assertTrue(m.find(), name);
		return m.group(1);
	}

	static String funs() throws Exception {
		// The whole log is read again on each call, so a later call also sees every FUN logged
		// before it, including those of earlier tests.
		return new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
	}

	@Test
	void j16TheMenusShowTheirFunsAnswersAndAnItemRunsItsFun() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = open(client, null);
			String html = page.getWebResponse().getContentAsString();
			assertTrue(html.contains(">Sales<") && html.contains(">Widgets<") && funs().contains("F(TRE;APP_MODULES;)"), "the left menu");
			assertTrue(html.contains(">Orders<"), "the top bar menu");
			// Node "0_0" is sent as the instant selection of the menu tree, and a select behaviour
			// event makes the server open that leaf.
			String customers = ajax(client, page, "leftObjectMenu", "leftObjectMenu:menuTree", "javax.faces.behavior.event", "select",
					"javax.faces.partial.event", "select", "leftObjectMenu:menuTree_instantSelection", "0_0");
			assertTrue(customers.contains("Turnover"), "a leaf of the left menu opened its FUN");
			String orders = ajax(client, page, "webup", id(page, "title=\"F\\(EXD;DEMO_TABLES;\\)\""));
			assertTrue(funs().contains("F(EXD;DEMO_TABLES;)") && orders.contains("mat-excel"), "the top bar item ran its FUN");
			String plus = ajax(client, page, "webup", "webup:plusDlg", "webup:plusDlg_contentLoad", "true");
			assertTrue(plus.contains("ui-menuitem-text\">Customer<") && plus.contains("Documents"), "the + menu, its items and folders");
			// Menu id "0" selects the first item of the + menu, so the check below expects the FUN
			// of the Customer item.
			ajax(client, page, "webup", "webup:plusMenu", "webup:plusMenu_menuid", "0");
			assertTrue(funs().contains("F(EXD;NEW_OBJECT;) 1(CN;COL;)"), "the + menu's item ran its FUN");
		}
	}

	@Test
	void j16OnAPhoneThePlusAndTheRightMenusListTheirItemsAndOneRunsItsFun() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// The header goes with every later request of this client, so the server serves the
			// mobile variant.
			client.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
			HtmlPage page = client.getPage(Servers.webup() + "/protected/mobile/webup.jsf");
			String plus = ajax(client, page, "webup", "webup:plusDlg", "webup:plusDlg_contentLoad", "true");
			// The id of the tag with class webup-plus-item whose text is Order becomes the source
			// of the next request.
			Matcher order = Pattern.compile("id=\"([^\"]+)\"[^>]*webup-plus-item[^>]*>Order<").matcher(plus);
			assertTrue(plus.contains(">Customer<") && order.find(), plus);
			ajax(client, page, "webup", order.group(1));
			assertTrue(funs().contains("F(EXD;NEW_OBJECT;) 1(V3;ORD;)"), "the item ran its FUN");
			String menu = ajax(client, page, "webup", "webup:mobileMenu");
			assertTrue(menu.contains("PF('mobRightMenu').show()") && menu.contains(">Widgets<") && menu.contains(">Orders<"), "the right menu");
			Matcher item = Pattern.compile("id=\"([^\"]+)\"[^>]*webup-menu-item[^>]*>Widgets<").matcher(menu);
			assertTrue(item.find() && menu.contains(">Sales<"), "the menu listed, its folders and leaves");
			// The form name differs here, but the view state still comes from the webup form, as
			// ajax always reads it.
			String widgets = ajax(client, page, "main:mobRightMenuForm", item.group(1));
			assertTrue(funs().contains("F(EXD;DEMO_WIDGETS;)") && widgets.contains("PF('mobRightMenu').hide()"), "its leaf ran its FUN");
			// Debug mode is switched on first; only then does the mobile menu answer with the
			// debug tree panel and its FUNs.
			ajax(client, page, "webup", "webup:debug");
			String debug = ajax(client, page, "webup", "webup:debugMobileMenu");
			assertTrue(debug.contains("PF('debugTreePanel').show()") && debug.contains("F(EXD;DEMO_TREES;)"), "the menu's FUNs in debug mode");
			// A screen is written into the provider's data so that F(EXD;BARE;) answers with a
			// single MAT component whose expand and refresh buttons are off.
			Files.createDirectories(Servers.providerData().resolve("fun/EXD/BARE"));
			Files.write(Servers.providerData().resolve("fun/EXD/BARE/_.xml"), ("<Scheda><Section Key=\"S\"><Component Type=\"MAT\" Key=\"BARE\" "
					+ "Fun=\"F(EXB;DEMO_TAB;LIS)\" ExpandButton=\"No\" RefreshButton=\"No\"/></Section></Scheda>").getBytes(StandardCharsets.UTF_8));
			String bare = client.getPage(Servers.webup() + "/protected/mobile/webup.jsf?fun=F(EXD;BARE;)").getWebResponse().getContentAsString();
			// Splitting into exactly two pieces means the toolbar class occurs once, the screen's
			// own, and the table adds none.
			assertTrue(bare.contains("ACME") && bare.split("class=\"webup-toolbar\"").length == 2, "no toolbar for a table without its buttons, the screen's only");
		}
	}

	@Test
	void j16TheButtonsOfATablesPopupAndCommandBarRunTheirFuns() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String fun = "F(EXD;DEMO_PAGE;) 1(CN;COL;ACME)";
			HtmlPage page = open(client, fun);
			// The tag titled F12=Cancel is the popup's button; the log must show its click sent as
			// key F12.
			String key = ajax(client, page, "webup", id(page, "title=\"F12=Cancel\""));
			assertTrue(funs().contains("F(FBK;DEMO_PAGE;KEY) 1(J1;KEY;F12)") && key.contains("Function key pressed"), "the popup's click dynamism");
			assertTrue(ajax(client, page, "webup", id(page, "title=\"New order\"")).contains("New customer"), "the command bar's button");
			// The page is opened again, so the popup button is clicked on the screen as first
			// loaded rather than as the earlier answers left it.
			page = open(client, fun);
			assertTrue(ajax(client, page, "webup", id(page, "title=\"F05=Customers\"")).contains(">Contacts<"), "the popup's button");
		}
	}

	/** A session whose user has that level (*usrlvl of the provider's init XML, 10 as shipped). */
	static WebClient loggedInAtLevel(String level) throws Exception {
		Path init = Servers.providerData().resolve("init.xml");
		String shipped = new String(Files.readAllBytes(init), StandardCharsets.UTF_8);
		try {
			// Only the exact shipped text Value="10" is replaced; for example level "2" gives
			// Value="2" and "" gives Value="". If that text is missing, the user keeps the shipped
			// level.
			Files.write(init, shipped.replace("Name=\"*usrlvl\" Value=\"10\"", "Name=\"*usrlvl\" Value=\"" + level + "\"").getBytes(StandardCharsets.UTF_8));
			return Servers.loggedIn(Servers.webup());
		} finally {
			// The shipped file is restored even when login throws; the session keeps the level it
			// got at login.
			Files.write(init, shipped.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void j24TheTitleBarAndAComponentsToolbarChangeTheFunctionAndTheToolbarShowsTheHistoryAndViewsAsAnotherKind() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = open(client, "F(EXD;DEMO_PAGE;) 1(CN;COL;ACME)");
			String html = page.getWebResponse().getContentAsString();
			assertTrue(html.contains("Customer") && html.contains("ACME") && html.contains("Contacts of the customer"), "the title bar");
			// The extra key parameter names the table whose remote history is asked for.
			String history = ajax(client, page, "webup", id(page, "title=\"History\""), "key", "PAGE_ORDERS");
			assertTrue(history.contains("quantity 2 to 3"), "the remote history of the table");
			// In this tag the click handler's quotes are HTML-escaped, so the component id sits
			// between &quot; marks after s:.
			Matcher viewAs = Pattern.compile("title=\"View as BOX\"[^>]*s:&quot;([^&]+)&quot;").matcher(html);
			assertTrue(viewAs.find() && ajax(client, page, "webup", viewAs.group(1)).contains("box-card"), "the table viewed as boxes");
			String contacts = ajax(client, page, "webup", id(page, ">Contacts of the customer<"));
			assertTrue(funs().contains("F(EXD;CHANGE_ACT_COMBO;CON) 1(CN;COL;ACME)") && contacts.contains("Globex Ltd"), "the other function");
			HtmlPage forms = open(client, "F(EXD;DEMO_FORMS;)");
			String orders = ajax(client, forms, "webup", id(forms, ">Orders of the customer<"));
			assertTrue(funs().contains("F(EXD;CHANGE_ACT_COMBO;ORD) 1(CN;COL;ACME)") && orders.contains("ACT_ORDERS"), "a component's other function, from its toolbar");
			forms = open(client, "F(EXD;DEMO_FORMS;)");
			ajax(client, forms, "webup", id(forms, "webup-change-fun-text"));
			// Submitting changeFunForm with newFun filled loads that FUN; the dialog is opened by
			// the request before it.
			ajax(client, forms, "changeFunForm", "changeFunForm", "changeFunForm:newFun", "F(OUT;DEMO_OUT;) 1(CN;COL;GLOBEX)", "changeFunForm:submit", "");
			assertTrue(funs().contains(" F(OUT;DEMO_OUT;) 1(CN;COL;GLOBEX)"), "the FUN written in the toolbar's dialog loaded");
			String list = ajax(client, forms, "webup", id(forms, "webup-change-object-list"));
			assertTrue(funs().contains("F(EXD;SCH_OBJ_LIST;) 1(CN;COL;) INPUT(F(OUT;DEMO_OUT;) 1(;;))") && list.contains("Choose the customer"), "its object chosen in a list");
			// A FUN with an object in slot 2 but none in slot 1 must still answer 200 and show its
			// data.
			HtmlPage noFirstObject = open(client, "F(EXB;DEMO_TAB;LIS) 2(;;X)");
			assertTrue(noFirstObject.getWebResponse().getStatusCode() == 200 && noFirstObject.asXml().contains("INITECH"), "a FUN with no object 1");
		}
		try (WebClient client = loggedInAtLevel("2")) {
			// The log's length before the loop marks where this session's FUNs begin, so the check
			// below ignores entries from the first session.
			int mark = funs().length();
			for (String item : new String[] { "0:funzAction", "1:funzItem", "1:funzAction", "2:funzAction" }) {
				// The page is reopened for each item so each click starts from the same screen.
				// The item's leading digit is sent as treeNodePath, so 0:funzAction goes with "0"
				// and 1:funzItem with "1".
				HtmlPage page = open(client, "F(EXD;DEMO_PAGE;) 1(CN;COL;GLOBEX)");
				Matcher m = Pattern.compile("id=\"([^\"]+:" + item + ")\"").matcher(page.getWebResponse().getContentAsString());
				assertTrue(m.find(), item);
				ajax(client, page, "webup", m.group(1), "treeNodePath", item.substring(0, 1));
			}
			String ran = funs().substring(mark);
			assertTrue(ran.contains("F(EXD;OBJECT;) 1(CN;COL;GLOBEX)") && ran.contains("F(EXD;CHANGE_ACT_COMBO;ORD) 1(CN;COL;ACME)")
					&& ran.contains("F(EXD;CHANGE_ACT_COMBO;ORD) 1(CN;COL;GLOBEX)") && ran.contains("F(EXD;CHANGE_ACT_COMBO;AGT) 1(CN;COL;GLOBEX)"),
					"the function menu: an item's FUN, its action on the title's object, one with a variable the menu doesn't hold");
			HtmlPage noFirstObject = open(client, "F(EXB;DEMO_TAB;LIS) 2(;;X)");
			assertTrue(noFirstObject.getWebResponse().getStatusCode() == 200, "an expert's FUN with no object 1");
		}
		try (WebClient client = loggedInAtLevel("")) {
			// An empty level must not break the page; it still opens with status 200.
			assertEquals(200, open(client, "F(EXD;DEMO_PAGE;) 1(CN;COL;GLOBEX)").getWebResponse().getStatusCode(), "a user of an empty level");
		}
	}

	@Test
	void j24ImagesChosenInAListGoToAListAndToTheFavorites() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = open(client, "F(EXD;DEMO_WIDGETS;)");
			String check = id(page, "ui-selectbooleancheckbox");
			// The checkbox's valueChange with its input set to "on" selects the image and shows
			// the multi-selection menu.
			String chosen = ajax(client, page, "webup", check, "javax.faces.behavior.event", "valueChange", check + "_input", "on");
			assertTrue(chosen.contains("showMultiSelectionMenu();") && chosen.contains("ui-state-active"), "the image chosen, the menu shown");
			ajax(client, page, "multiSelectionForm", "multiSelectionForm:multiAddToList");
			assertTrue(funs().contains("F(FBK;ADD_TO_LIST;) 1(CNCOL;;) INPUT(ACME)"), "added to a list");
			String favorites = ajax(client, page, "multiSelectionForm", "multiSelectionForm:multiAddToFavorites");
			assertTrue(favorites.contains("Hai selezionato: ACME"), favorites);
		}
	}

	@Test
	void j31TheTooltipOfAnObjectGivesItsLinesDetailsAndActionsAndOpensIt() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = open(client, null);
			// These name/value pairs (type, parameter, code, component key and the click's screen
			// position) are sent as the object with each tooltip command below.
			String[] object = { "t", "CN", "p", "CON", "k", "ROSSI", "key", "CONTACTS", "clientX", "0", "clientY", "0" };
			String tip = ajax(client, page, "tipForm", tipCommand(page, "tipLoad"), object);
			for (String shown : new String[] { "Mario Rossi", "Sales manager", "rossi@example.com", "F(FBK;DEMO_TREE;CAL) 1(CN;CON;ROSSI)" }) {
				assertTrue(tip.contains(shown), shown);
			}
			// The Open answer calls window.open with a path relative to /protected/web/, and the
			// next request loads it.
			Matcher open = Pattern.compile("window.open\\('([^']+)'\\)").matcher(ajax(client, page, "tipForm", tipCommand(page, "tipOpen"), object));
			assertTrue(open.find(), "Open opens a new window");
			String opened = client.getPage(Servers.webup() + "/protected/web/" + open.group(1)).getWebResponse().getContentAsString();
			assertTrue(opened.contains("rossi@example.com") && !opened.contains("No answer for"), "with the object's screen");
			assertTrue(ajax(client, page, "tipForm", tipCommand(page, "tipHere"), object).contains("rossi@example.com"), "Open here shows it in the page");
			assertTrue(ajax(client, page, "tipForm", tipCommand(page, "tipPreview"), object).contains("Sales manager"), "Preview shows its preview");
			HtmlPage form = open(client, "F(EXD;DEMO_TABLES;CFG)");
			// The two form-field tooltip commands send a CN object and a J1 FUN object; the log
			// then shows the form submitted with GLOBEX and the FUN run.
			ajax(client, form, "webup", tipCommand(form, "inpTipBoxObjClick"), "key", "ORDERFORM", "t", "CN", "p", "COL", "k", "GLOBEX");
			ajax(client, form, "webup", tipCommand(form, "inpTipListClicked"), "key", "ORDERFORM", "t", "J1", "p", "FUN", "k", "F(LAB;DEMO_LAB;) 1(;;TIP)");
			assertTrue(funs().contains("F(FBK;DEMO_TABLES;CLICK) 1(CN;COL;GLOBEX) INPUT(") && funs().contains("F(LAB;DEMO_LAB;) 1(;;TIP)"),
					"an object of a form field's tooltip submits the form with it, a FUN object runs its FUN");
		}
	}
}
