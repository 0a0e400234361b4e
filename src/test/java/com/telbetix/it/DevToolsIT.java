/*
 * Drives the session monitor, configuration page, themes, debug and test mode, developer terminal,
 * cache and tree menu against one war that Servers.start launches with its own configuration. Its
 * login module mon is written into the war's home once the war is up. Most tests log in as demo,
 * unlock developer mode by posting the password form, then build JSF and PrimeFaces ajax posts by
 * hand, since the browser runs without JavaScript. The helpers post, term and command turn name
 * and value pairs plus the page's view state into those requests. Several checks read
 * target/it/provider.log to see which FUNs the war sent to the provider.
 */
package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.monitor.FunRankingReportBuilder;
import com.telbetix.monitor.TracesElabReportBuilder;
import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6, J20, J21: the session monitor, debug and test mode, and the developer terminal on the started war, with the provider stand-in. */
class DevToolsIT {

	/**
	 * The folder Servers.launch uses as the home of the war named devtools; it only matches while
	 * the name passed to Servers.start stays devtools.
	 */
	static final Path HOME = Paths.get("target/it/devtools");

	/**
	 * The war's base URL, ending in /webup, set once before any test of the class.
	 */
	static String base;

	/** A war whose only login module monitors its sessions (its links signed without a time), with a dev-mode password and a theme. */
	@BeforeAll
	static void start() throws Exception {
		// loginMode=mon selects the module written next; the write comes after the start because
		// launch deletes the home and then creates its login folder.
		base = Servers.start("devtools", "loginMode=mon\ndevModePassword=devpw\nerpB2b.theme=oceanTheme.css\n");
		// The module's provider is the URL of the provider process Servers started, so its FUNs
		// show in provider.log.
		Files.write(HOME.resolve("etc/webup/webup/login/mon.properties"), ("type=DIRECT\ntitle=Monitored\nsessionMonitorEnabled=true\n"
				+ "telbetixProvider=" + Servers.provider() + "\nsystem=LOCAL\nhashSecret=s3cret\nhashingAlgorithm=SHA-256\n"
				+ "elapsedToleranceSeconds=-1\nuser=demo\npassword=demo\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The query is appended as given, so it must start with ? or be empty for the bare main page.
	 */
	static HtmlPage open(WebClient client, String query) throws Exception {
		return client.getPage(base + "/protected/web/webup.jsf" + query);
	}

	@Test
	void j6TheRequestsOfAMonitoredSessionAreNumberedKeptAndReported() throws Exception {
		// The monitor folder is emptied first, so the single file found later belongs to this
		// session.
		Path folder = Files.createDirectories(HOME.resolve("var/webup/webup/monitor"));
		for (Path old : Files.list(folder).collect(Collectors.toList())) {
			Files.delete(old);
		}
		try (WebClient client = Servers.loggedIn(base)) {
			// One ordinary FUN first, so both reports have a FUN of the demo table to show.
			open(client, "?fun=" + URLEncoder.encode("F(EXB;DEMO_TAB;LIS)", "UTF-8"));
			assertTrue(open(client, "?fun=" + URLEncoder.encode("F(EXB;JB_00_08;TRC.ELA)", "UTF-8")).asXml().contains("TOTAL WEBUP REQUESTS"));
			assertTrue(open(client, "?fun=" + URLEncoder.encode("F(EXB;JB_00_08;FUN.RNK)", "UTF-8")).asXml().contains("FUN_OCCURENCES"));
			// One monitored session gives one file.
			List<Path> files = Files.list(folder).collect(Collectors.toList());
			assertEquals(1, files.size());
			List<Trace> traces = Files.readAllLines(files.get(0)).stream().map(Trace::fromLine).collect(Collectors.toList());
			List<Trace> requests = traces.stream().filter(t -> "TOTALREQ".equals(t.getFragment())).collect(Collectors.toList());
			// The i-th TOTALREQ trace in file order must carry request number i + 1, so the first
			// is 1 and none is skipped or repeated.
			for (int i = 0; i < requests.size(); i++) {
				assertEquals(i + 1, requests.get(i).getRequestNumber().intValue(), "each request numbered in turn");
			}
			// The sum of the durations of all TOTALFUN traces is the expected total.
			long funTime = traces.stream().filter(t -> "TOTALFUN".equals(t.getFragment())).mapToLong(Trace::getDuration).sum();
			TelbetixTable elab = TracesElabReportBuilder.build(traces, "x");
			// The total row sits fifth from the end of the report, so with 20 rows the cell is
			// read from index 15.
			assertEquals(String.valueOf(funTime), cell(elab, elab.getRowCount() - 5, "FUN_DURATION_WEBUP"), "the total of the FUNs' times");
			TelbetixTable ranking = FunRankingReportBuilder.build(traces, "x");
			assertTrue(ranking.getRows().stream().anyMatch(r -> r.get("DETAILS").getTelbetixObject().getCodice().equals("F(EXB;DEMO_TAB;LIS)")));
			// After logout the same file is read again, since the check below expects the
			// provider's times added at logout.
			open(client, "").getHtmlElementById("webup:logout").click();
			elab = TracesElabReportBuilder.build(Files.readAllLines(files.get(0)).stream().map(Trace::fromLine).collect(Collectors.toList()), "x");
			// Takes the first row that has both DETAILS and FUN_ID and whose DETAILS code is the
			// demo table FUN; get() throws if no row matches.
			Row fun = elab.getRows().stream().filter(r -> r.get("DETAILS") != null && r.get("FUN_ID") != null
					&& r.get("DETAILS").getTelbetixObject().getCodice().equals("F(EXB;DEMO_TAB;LIS)")).findFirst().get();
			for (String column : new String[] { "FUN_DURATION_PROVIDER", "FUN_DURATION_AS400", "DIFF_WEBUP_PROVIDER", "DIFF_PROVIDER_AS400" }) {
				assertTrue(fun.get(column) != null, "at the logout the provider's times are added: " + column);
			}
		}
	}

	/**
	 * The row index counts from 0 over getRows(); the cell's code is returned as text.
	 */
	static String cell(TelbetixTable table, int row, String column) {
		return table.getRows().get(row).get(column).getTelbetixObject().getCodice();
	}

	/** J7, J18: the header edited on the configuration page shows on the main page, the insert in its head; the provider's strings. */
	@Test
	void j7j18TheHeaderEditedShowsOnTheMainPageWithTheProvidersStrings() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			// Clicking the real save button submits the form with its own view state, unlike the
			// hand-built posts of this class.
			HtmlPage config = client.getPage(base + "/protected/web/webupConfig.jsf");
			config.<HtmlTextArea>getHtmlElementById("webupConfig:header").setText("<div id=\"myHeader\">Our header</div>");
			config.<HtmlTextArea>getHtmlElementById("webupConfig:insertInHead").setText("<meta name=\"our-insert\" content=\"yes\"/>");
			HtmlPage saved = config.getHtmlElementById("webupConfig:save").click();
			assertTrue(saved.getWebResponse().getContentAsString().contains("Success"));
			HtmlPage page = open(client, "?fun=" + URLEncoder.encode("F(INP;DEMO_INP;FORM)", "UTF-8"));
			assertTrue(page.getBody().asXml().contains("Our header") && page.getHead().asXml().contains("our-insert"), "the header, the insert");
			// The placeholder must be the provider's text, and the other placeholder text must be
			// absent.
			assertTrue(page.asXml().contains("Code or description") && !page.asXml().contains("inserire codice"), "a field's placeholder, the provider's");
		}
	}

	@Test
	void j18TheThemeOfTheRequestElseOfTheConfiguration() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			// A theme named in the request wins; an unknown one falls back to oceanTheme.css from
			// the configuration given at start.
			assertTrue(open(client, "?theme=dark").asXml().contains("darkTheme.css"));
			assertTrue(open(client, "?theme=nosuch").asXml().contains("oceanTheme.css"));
		}
	}

	/**
	 * J20: behind the dev-mode password, the login page's developer mode, debug mode (the server's debug FUN, the versions, a
	 * component's forced XML) and test mode (variable WEBUP.TESTMODE).
	 */
	@Test
	void j20DebugAndTestModeAfterTheDevModePassword() throws Exception {
		// A fresh client with no login, since the developer mode checked here is the login page's
		// own.
		try (WebClient client = new WebClient()) {
			client.getOptions().setJavaScriptEnabled(false);
			HtmlPage login = client.getPage(base + "/views/web/webuplogin.jsf");
			// The first pair posts the form's own name, as JSF needs to recognise the submit; the
			// button is sent with an empty value.
			assertTrue(post(client, login, "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "").getWebResponse()
					.getContentAsString().contains("Module Name: mon"), "the login page's developer mode shows the modules' settings");
		}
		try (WebClient client = Servers.loggedIn(base)) {
			// Clicking debug before the password only opens the password dialog; the debug bar is
			// not yet there.
			HtmlPage page = open(client, "?fun=" + URLEncoder.encode("F(EXB;DEMO_TAB;LIS)", "UTF-8")).getHtmlElementById("webup:debug").click();
			assertTrue(page.asXml().contains("PF('pwdDlg').show();") && page.getElementById("webup:debugBar") == null, "the password first");
			// A wrong password leaves debug off and shows the error; the right one in the next
			// post unlocks it.
			page = (HtmlPage) post(client, page, "pwdForm", "pwdForm", "pwdForm:securityPassword", "bad", "pwdForm:submit", "");
			assertTrue(page.asXml().contains("Password non valida"), "a wrong password");
			page = (HtmlPage) post(client, page, "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
			page = page.getHtmlElementById("webup:debug").click();
			// The debug bar must name the PrimeFaces version, and the page source must contain
			// ALL_TOOLTIP.
			assertTrue(page.getHtmlElementById("webup:debugBar").asNormalizedText().contains("PrimeFaces 6.2")
					&& page.getWebResponse().getContentAsString().contains("ALL_TOOLTIP"), "debug mode: the versions, a table's FUN templates");
			// The forced-XML area is found by its placeholder; the button below is found by its
			// label.
			HtmlTextArea xml = page.getFirstByXPath("//textarea[@placeholder='XML']");
			// A one-column, one-row table; its row text is what the next answer must contain.
			xml.setText("<Table><Columns><Column Cod=\"A\" Txt=\"Forced\"/></Columns><Rows><Row><Cell Cod=\"A\" K=\"F1\" Txt=\"Forced row\"/></Row></Rows></Table>");
			page = ((HtmlElement) page.getFirstByXPath("//button[span='Force XML']")).click();
			assertTrue(page.getWebResponse().getContentAsString().contains("Forced row"), "the forced XML shown");
			page = page.getHtmlElementById("webup:compatibility").click();
			// Once pressed, the layout switch carries ui-state-active, and the page link names
			// module mon and an EXB FUN.
			assertTrue(page.getHtmlElementById("webup:compatibility").getAttribute("class").contains("ui-state-active")
					&& page.getHtmlElementById("webup:screenLink").getAttribute("href").contains("/webup?mod=mon&fun=F(EXB;"), "the layout switch, the link of the page");
			page = page.getHtmlElementById("webup:debugOff").click();
			assertTrue(page.getElementById("webup:debugBar") == null, "debug mode left from its bar");
			// Debug is switched on and off again, so the provider's log holds both debug FUNs
			// checked below, then test mode is set.
			page = page.getHtmlElementById("webup:debug").click();
			page.getHtmlElementById("webup:debug").click();
			page.getHtmlElementById("webup:testMode").click();
			// The bracketed variable is resolved before sending: the log must show Yes in its
			// place.
			open(client, "?fun=" + URLEncoder.encode("F(EXB;DEMO_TAB;LIS) 1(;;[WEBUP.TESTMODE])", "UTF-8"));
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("F(FBK;DBGM;ATT)") && log.contains("F(FBK;DBGM;DIS)"), "the server's debug on and off");
			assertTrue(log.contains("F(EXB;DEMO_TAB;LIS) 1(;;Yes)"), "test mode");
		}
	}

	/** Posts the named fields of a form of the page; the page answered. */
	static Page post(WebClient client, HtmlPage page, String... nameValues) throws Exception {
		// Posts to the page's own URL with parameters encoded as UTF-8.
		WebRequest request = new WebRequest(page.getUrl(), HttpMethod.POST);
		request.setCharset(StandardCharsets.UTF_8);
		List<NameValuePair> params = new ArrayList<>();
		// Names and values alternate, so the count must be even; an odd count throws on the last
		// name.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.add(new NameValuePair(nameValues[i], nameValues[i + 1]));
		}
		// Appends the page's first view state so JSF accepts the post for that view; a page
		// without one throws.
		params.add(new NameValuePair("javax.faces.ViewState", ((HtmlInput) page.getElementsByName("javax.faces.ViewState").get(0)).getValue()));
		request.setRequestParameters(params);
		// An ajax first parameter adds the partial header, so the answer is partial-response XML,
		// not a page; only posts without it may be cast to HtmlPage.
		if (params.get(0).getName().startsWith("javax.faces.partial")) {
			request.setAdditionalHeader("Faces-Request", "partial/ajax");
		}
		return client.getPage(request);
	}

	/** Runs a line in the page's terminal (its ajax request); the terminal's answer, or "" when it is not there. */
	static String term(WebClient client, HtmlPage page, String line) throws Exception {
		// The PrimeFaces terminal's ajax form: source, execute and render all name the terminal,
		// and its _command flag with _input carry the line.
		String t = "terminalForm:term";
		String answer = (post(client, page, "javax.faces.partial.ajax", "true", "javax.faces.source", t, "javax.faces.partial.execute", t,
				"javax.faces.partial.render", t, t + "_command", "true", "terminalForm", "terminalForm", t + "_input", line)).getWebResponse()
						.getContentAsString();
		// Takes the CDATA of the terminal's update, lazily and across lines; when the terminal was
		// not rendered there is no such update and "" is returned.
		Matcher m = Pattern.compile("<update id=\"terminalForm:term\"><!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL).matcher(answer);
		return m.find() ? m.group(1) : "";
	}

	@Test
	void j21EachTerminalCommandAnswersAfterTheDevModePassword() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = open(client, "");
			// Before the password the terminal is absent, so even a valid command answers "".
			assertEquals("", term(client, page, "appinfo"), "no terminal before the password");
			page = (HtmlPage) post(client, page, "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
			// Pairs of a command and a text its answer must contain; an empty text only requires
			// that the answer not start with error. Order matters: each conf set is read back by
			// the next conf, and conf reload comes before the last conf.
			String[][] answers = { { "appinfo", "Current device is a W" }, { "cache on", "cache enabled." }, { "cache list", "<ul>" },
					{ "cache off", "cache disabled." }, { "comp", "Webup :<b>" }, { "conf", "DevModePassword = **********" },
					{ "conf set isTabletAsMobile=true", "setTabletAsMobile = true" }, { "conf", "TabletAsMobile = true" },
					{ "conf set tabletAsMobile=false", "setTabletAsMobile = false" }, { "conf reload", "" },
					{ "conf", "TabletAsMobile = false" }, { "debug", "debug mode" }, { "devmode", "devMode disabled." },
					{ "device", "Current device is a W" },
					{ "device set P wrongpw", "Cannot create session" }, { "device", "Current device is a W" }, { "dw \"a b.pdf\"", "Attempt to download file: a b.pdf" },
					{ "lt --moduleName mon", "/views/webupExtLogin.jsf?mod=mon" }, { "comp load F(EXB;DEMO_TAB;LIS)", "Components loaded" },
					{ "monitor sessions", "sessions: [" }, { "ping start", "ping started" },
					{ "var get * -raw", "Evaluating variable * in context" }, { "var tree", "variables tree" }, { "nosuch", "unknown command" },
					{ "monitor", "usage" }, { "clear", "" } };
			for (String[] a : answers) {
				String answer = term(client, page, a[0]);
				assertTrue(answer.contains(a[1]) && !answer.startsWith("error"), a[0] + ": " + answer);
			}
		}
	}

	/** J44: with the cache on, a FUN the provider could not answer is asked again, not answered from the cache. */
	@Test
	void j44AFailedFunIsAskedAgainWithTheCacheOn() throws Exception {
		// The provider file for DEMO_LATE is absent at first, so that FUN fails; finally deletes
		// it, so a later run starts without it again.
		Path answer = Servers.providerData().resolve("fun/EXB/DEMO_LATE/LIS.xml");
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = (HtmlPage) post(client, open(client, ""), "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
			assertTrue(term(client, page, "cache on").contains("cache enabled."));
			String query = "?fun=" + URLEncoder.encode("F(EXB;DEMO_LATE;LIS)", "UTF-8");
			// Without the answer file the page lacks the GLOBEX link.
			assertFalse(WidgetsIT.html(open(client, query)).contains(">GLOBEX</a>"), "no answer yet");
			Files.createDirectories(answer.getParent());
			// The copy gives DEMO_LATE the demo table's answer; a cached failure would leave the
			// second open still without the link.
			Files.copy(Servers.providerData().resolve("fun/EXB/DEMO_TAB/LIS.xml"), answer);
			assertTrue(WidgetsIT.html(open(client, query)).contains(">GLOBEX</a>"), "the answer once the provider has it");
		} finally {
			Files.deleteIfExists(answer);
		}
	}

	/** J14: the terminal's link for a module, signed over a var with accents (its SHA-256 digest starting with a 0), logs in. */
	@Test
	void j14TheTerminalsSignedLinkLogsIn() throws Exception {
		// The second client has no session, so landing on the main page can only come from the
		// signed link.
		try (WebClient client = Servers.loggedIn(base); WebClient other = new WebClient()) {
			HtmlPage page = (HtmlPage) post(client, open(client, ""), "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
			// The var value holds accented letters inside quotes; the report must show a digest
			// starting with the expected text.
			String report = term(client, page, "lt --moduleName mon --var \"CITTÀ(Forlì-Cesena)\"");
			assertTrue(report.contains("hashed string: 0f75f6f1"), report);
			other.getOptions().setJavaScriptEnabled(false);
			// Takes the first single-quoted href of the report.
			String link = WidgetsIT.first("href='([^']+)'", report);
			String landed = other.getPage(link).getUrl().toString();
			// Ending on the protected main page rather than the login page shows that the link was
			// accepted.
			assertTrue(landed.endsWith("/protected/web/webup.jsf"), landed);
		}
	}

	/** Runs the page's remote command of that name with those parameters, drawing those ids; the answer. */
	static String command(WebClient client, HtmlPage page, String name, String render, String... params) throws Exception {
		// Finds the remote command's function by name in the page source; group 1 is its source id
		// and group 2 its form id.
		Matcher m = Pattern.compile(name + " = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\",f:\"([^\"]+)\"").matcher(page.getWebResponse().getContentAsString());
		assertTrue(m.find(), name);
		// The command id and the form id are each posted with themselves as value, after the ajax
		// source, execute and render parameters; the caller's pairs follow.
		List<String> p = new ArrayList<>(Arrays.asList("javax.faces.partial.ajax", "true", "javax.faces.source", m.group(1), "javax.faces.partial.execute",
				m.group(1), "javax.faces.partial.render", render, m.group(1), m.group(1), m.group(2), m.group(2)));
		p.addAll(Arrays.asList(params));
		return post(client, page, p.toArray(new String[0])).getWebResponse().getContentAsString();
	}

	/**
	 * J16, J15, J20: the left menu as a tree component (externalMenuAsAcc) opens a node and runs a leaf; the slider panel
	 * (the script editor of debug mode) loads again; an error of an ajax request shows in the error dialog.
	 */
	@Test
	void j16j15j20TheTreeMenuTheSlidersRefreshAndTheErrorDialog() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = open(client, "?fun=" + URLEncoder.encode("F(EXD;DEMO;) 2(MB;SCP_SCH;DEMO) 4(;;MAIN)", "UTF-8"));
			page = (HtmlPage) post(client, page, "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
			// The menu setting changes in this session and a second login sees the tree menu; conf
			// reload in finally restores the file's configuration.
			assertTrue(term(client, page, "conf set isExternalMenuAsAcc=true").contains("setExternalMenuAsAcc = true"));
			try (WebClient other = Servers.loggedIn(base)) {
				HtmlPage menu = open(other, "");
				// treeNodePath 0 is the first top node and 0,1 that node's second child; selecting
				// the child must run its FUN.
				assertTrue(command(other, menu, "menuTreeExpanded", "leftObjectMenu", "treeNodePath", "0").contains("aria-expanded=\"true\""), "Sales opened");
				assertTrue(command(other, menu, "menuTreeSelected", "webup", "key", "TRE", "treeNodePath", "0,1").contains("Open orders"), "ACME Corp ran");
				assertFalse(command(other, menu, "menuTreeCollapsed", "leftObjectMenu", "treeNodePath", "0").contains("aria-expanded=\"true\""), "closed");
			} finally {
				term(client, page, "conf reload");
			}
			page = page.getHtmlElementById("webup:debug").click();
			// Takes the id of the script dialog's widget from the debug page, then asks the dialog
			// to load its content.
			String dialog = WidgetsIT.first("PrimeFaces.cw\\(\"Dialog\",\"script_[^\"]+\",\\{id:\"([^\"]+)\"", WidgetsIT.html(page));
			String script = post(client, page, "javax.faces.partial.ajax", "true", "javax.faces.source", dialog, "javax.faces.partial.execute", dialog,
					"javax.faces.partial.render", dialog, dialog + "_contentLoad", "true", "webup", "webup").getWebResponse().getContentAsString();
			// The edit button is found by its webup-script-edit class, since its id is generated.
			String edit = WidgetsIT.first("id=\"([^\"]+)\" name=\"[^\"]+\" class=\"[^\"]*webup-script-edit", script);
			for (String button : new String[] { edit, "sliderForm:sliderRefresh" }) {
				// form is the id before the first colon, so sliderRefresh gives sliderForm; mark
				// is the log before the post, so only what the post adds is searched.
				String form = button.substring(0, button.indexOf(':')), mark = log();
				String answer = post(client, page, "javax.faces.partial.ajax", "true", "javax.faces.source", button, "javax.faces.partial.execute", button,
						"javax.faces.partial.render", "sliderForm", button, button, form, form).getWebResponse().getContentAsString();
				assertTrue(answer.contains("Customers screen") && log().substring(mark.length()).contains("F(EDT;*EDTLET;LET) 1(MB;SCP_SCH;DEMO) G(PNLR)"), button);
			}
			// The error dialog's command is sent the exception's type and message, which must show
			// in the answer.
			String error = command(client, page, "errorDialogOpened", "errorForm:errorDlg", "type", "class java.lang.IllegalStateException", "message", "Broken");
			assertTrue(error.contains("IllegalStateException") && error.contains("Broken"), "the error's dialog");
		}
	}

	/**
	 * Reads the whole provider log each call; the log only grows during a run, which lets callers
	 * compare lengths.
	 */
	static String log() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
	}
}
