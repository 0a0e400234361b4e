/*
 * Drives the web application through HtmlUnit with scripts enabled, logged in through Servers, and
 * checks both the page's DOM and the FUNs written to the provider's log file. Each test opens a
 * screen with open and acts through click, press or direct calls of the page's scripts and remote
 * commands. It then waits for background scripts before reading the window's current page.
 * providerLog reads the whole file each time, so a contains check is met by any entry in it,
 * earlier steps included. shownOrders, headers and valueOnceSet turn the table and fields into
 * values to compare.
 */
package com.telbetix.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.htmlunit.UnexpectedPage;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/**
 * J27 a table and boxes on the main page, J39 the spreadsheet file, J42 the online spreadsheet, J23
 * the search of an object, J25 columns, setup wizard and the notice of kept data.
 */
class TablesIT {

	/**
	 * The FUN of the demo tables screen opened by the j27, j39 and j42 tests.
	 */
	static final String SCREEN = "F(EXD;DEMO_TABLES;)";

	static WebClient browser() throws Exception {
		WebClient client = Servers.loggedIn(Servers.webup());
		client.getOptions().setJavaScriptEnabled(true);
		// A script error on the page is ignored rather than thrown, so only the assertions decide
		// a test.
		client.getOptions().setThrowExceptionOnScriptError(false);
		return client;
	}

	static HtmlPage open(WebClient client, String fun) throws Exception {
		// The FUN is URL-encoded, so its parentheses and semicolons reach the page as one
		// parameter.
		return client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode(fun, "UTF-8"));
	}

	static String providerLog() throws Exception {
		// The path is relative to the working directory; the file is read whole on each call.
		return new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
	}

	/** The order codes of the first table's rows, as shown. */
	static List<String> shownOrders(HtmlPage page) {
		// Matching ' MAT ' with its spaces takes a whole class token, and [1] keeps only the first
		// such table. On the screen's start, the first-cell links of its rows give 1001 to 1004.
		return page.getByXPath("(//div[contains(@class,' MAT ')])[1]//div[contains(@class,'telbetix-mat')]//tbody/tr/td[1]//a").stream()
				.map(a -> ((DomElement) a).getTextContent().trim()).collect(Collectors.toList());
	}

	static HtmlPage click(WebClient client, HtmlPage page, String xpath) throws Exception {
		// Returns the page the anchor's click gives, after waiting for background scripts due
		// within 30 seconds.
		HtmlPage next = ((HtmlAnchor) page.getFirstByXPath(xpath)).click();
		client.waitForBackgroundJavaScriptStartingBefore(30000);
		return next;
	}

	@Test
	void j27RowsChosenRunTheirDynamismsAndTheSentStateFiltersAndSorts() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, SCREEN);
			assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), shownOrders(page));
			page = click(client, page, "//a[contains(@class,'mat-cell') and normalize-space()='GLOBEX']");
			// Choosing the GLOBEX row sends the click FUN of order 1002 with that customer.
			assertTrue(providerLog().contains("F(FBK;DEMO_TABLES;CLICK) 1(OR;ORD;1002) P(CUST(GLOBEX))"), "the row's click dynamism");
			assertTrue(page.getFirstByXPath("//tr[contains(@class,'ui-state-highlight')]//a[normalize-space()='GLOBEX']") != null, "the row chosen");
			page = click(client, page, "(//a[contains(@class,'mat-action')])[1]");
			assertTrue(providerLog().contains("F(FBK;DEMO_TABLES;DET) 1(OR;ORD;1001)"), "the row's action");
			// The third box sends order 1003 with BOX(Yes).
			page = click(client, page, "(//a[contains(@class,'box-select')])[3]");
			assertTrue(providerLog().contains("F(FBK;DEMO_TABLES;CLICK) 1(OR;ORD;1003) P(BOX(Yes))"), "the box's click dynamism");
			// The web component's call of the remote command kupMatPersistState (its script, by id).
			String command = ((DomElement) page.getFirstByXPath("//script[contains(.,'kupMatPersistState')]")).getId();
			// Calls the remote command directly with a state that sorts QTY descending and filters
			// CITY by "an". The expected list means only 1004 and 1001 pass, with 1004 first.
			page.executeJavaScript("PrimeFaces.ab({s:'" + command + "',p:'" + command + "',u:'webup',pa:[{name:'key',value:'ORDERS'},{name:'state',value:"
					+ "'{\"sort\":[{\"column\":\"QTY\",\"sortMode\":\"D\"}],\"filters\":{\"CITY\":{\"textField\":\"an\"}}}'}]})");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			// Read from the window, since the answer updates what it holds.
			assertEquals(Arrays.asList("1004", "1001"), shownOrders((HtmlPage) client.getCurrentWindow().getEnclosedPage()));
			// A state with an empty sort and no filters gives back all four rows in their first
			// order, so the earlier filter is not kept either.
			page.executeJavaScript("PrimeFaces.ab({s:'" + command + "',p:'" + command + "',u:'webup',pa:[{name:'key',value:'ORDERS'},{name:'state',value:'{\"sort\":[]}'}]})");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), shownOrders((HtmlPage) client.getCurrentWindow().getEnclosedPage()), "the sort taken off");
		}
	}

	@Test
	void j27TheBoxesWebComponentChoosesABoxAndGetsAndRunsTheActionsOfARow() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, SCREEN);
			// Chooses row ID 1 of the ORDERBOXES component; the log expects order 1002 for it.
			page.executeJavaScript("kupBoxClicked([{name:'key',value:'ORDERBOXES'},{name:'rowID',value:'1'}])");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			assertTrue(providerLog().contains("F(FBK;DEMO_TABLES;CLICK) 1(OR;ORD;1002) P(BOX(Yes))"), "the box's click dynamism");
			// A synchronous JSF partial request, built from the serialized form plus the source
			// component and the kup_boxActionsLoad event for row 2, so its response text is the
			// script's result.
			String actions = page.executeJavaScript("var x = new XMLHttpRequest(); x.open('POST', document.getElementById('webup').action, false);"
					+ "x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded'); x.setRequestHeader('Faces-Request', 'partial/ajax');"
					+ "var s = 'webup:kupBoxORDERBOXES';"
					+ "x.send($('#webup').serialize() + '&javax.faces.partial.ajax=true&javax.faces.source=' + s + '&javax.faces.partial.execute=' + s"
					+ " + '&event=kup_boxActionsLoad&rowId=2'); x.responseText").getJavaScriptResult().toString();
			// The actions come back as JSON, the first one running the DEMO_TREE OPT FUN.
			assertTrue(actions.startsWith("[{\"exec\":\"F(FBK;DEMO_TREE;OPT)"), actions);
			// Runs action index 0 of row 2; the log expects it with contact ROSSI.
			page.executeJavaScript("kupBoxRowActionClicked([{name:'key',value:'ORDERBOXES'},{name:'rowId',value:'2'},{name:'index',value:'0'}])");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			assertTrue(providerLog().contains("F(FBK;DEMO_TREE;OPT) 1(CN;CON;ROSSI)"), "the row's first action");
		}
	}

	@Test
	void j39TheSpreadsheetFileHoldsTheTablesRows() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, SCREEN);
			((DomElement) page.getFirstByXPath("//button[contains(@class,'mat-excel')]")).click();
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			// The file is fetched after the export click, under the table's id ORDERS, as an
			// UnexpectedPage since it is not HTML.
			UnexpectedPage file = client.getPage(Servers.webup() + "/views/excel?id=ORDERS");
			assertTrue(file.getWebResponse().getResponseHeaderValue("Content-disposition").contains("filename=Orders_ORDERS_"));
			try (HSSFWorkbook wb = new HSSFWorkbook(file.getInputStream())) {
				// getLastRowNum is zero-based, so 4 means five rows: a header and the four orders.
				// Row 2, cell 1 is the second order's customer.
				assertEquals(4, wb.getSheetAt(0).getLastRowNum());
				assertEquals("GLOBEX", wb.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
			}
		}
	}

	@Test
	void j42TheScriptReceivesTheTableAsJson() throws Exception {
		Path out = Paths.get("target/it/sheet-script.txt").toAbsolutePath();
		// Deleted first so that a file left by an earlier run cannot satisfy the wait below.
		Files.deleteIfExists(out);
		// Starts the sheet script stub, which writes what it receives to that file.
		String script = Servers.stub("sheet", "stubs/gsheet/SheetScript.java", "/exec", "--out", out.toString()) + "/exec";
		try (WebClient client = browser()) {
			HtmlPage config = client.getPage(Servers.webup() + "/protected/web/googleConfig.jsf");
			// Points the configuration at the stub's /exec before the table is sent.
			config.getHtmlElementById("googleConfig:sheetUrl").setAttribute("value", script);
			((DomElement) config.getHtmlElementById("googleConfig:save")).click();
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			HtmlPage page = open(client, SCREEN);
			((DomElement) page.getFirstByXPath("//button[contains(@class,'mat-gsheet')]")).click();
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			// Polls up to 50 times, every 200 ms, about ten seconds in all; if the file never
			// appears, readAllBytes below throws and the test fails.
			for (int i = 0; i < 50 && !Files.exists(out); i++) {
				Thread.sleep(200);
			}
			String payload = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
			assertTrue(payload.contains("\"key\":\"ORDERS\"") && payload.contains("GLOBEX") && payload.contains("1004"), payload);
		}
	}

	/**
	 * Clicks any element and returns the window's current page, since a button's ajax answer may
	 * replace the page rather than return it.
	 */
	static HtmlPage press(WebClient client, HtmlPage page, String xpath) throws Exception {
		((DomElement) page.getFirstByXPath(xpath)).click();
		client.waitForBackgroundJavaScriptStartingBefore(30000);
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	static List<String> headers(HtmlPage page) {
		// Header texts are trimmed and empty ones left out, so columns without a title do not
		// count.
		return page.getByXPath("//div[contains(@class,'telbetix-mat')]//thead//th").stream().map(h -> ((DomElement) h).getTextContent().trim())
				.filter(t -> !t.isEmpty()).collect(Collectors.toList());
	}

	@Test
	void j23TheObjectChosenInTheSearchGoesInTheFieldAndAnEmptySearchSaysSo() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, "F(EXD;DEMO_TABLES;CFG)");
			((HtmlInput) page.getFirstByXPath("(//span[contains(@class,'inp-src')])[1]//input")).setValue("glo");
			// The lower-case "glo" typed above reaches the search FUN as GLO with Search(1).
			page = press(client, page, "(//button[contains(@class,'inp-src-open')])[1]");
			assertTrue(providerLog().contains("F(EXB;SRC_OBJECTS_SEARCH;) 1(CN;COL;GLO) P(Search(1))"), "the search FUN");
			page = press(client, page, "//form[@id='searchForm']//button[normalize-space()='Next']");
			// After Next the list holds three rows and, being at its last page, shows no Next
			// button.
			assertEquals(3, page.getByXPath("//form[@id='searchForm']//tbody/tr").size(), "the next page's rows added");
			assertTrue(page.getByXPath("//form[@id='searchForm']//button[normalize-space()='Next']").isEmpty(), "the last page has no Next");
			page = click(client, page, "//a[contains(@class,'search-row') and normalize-space()='GLOBEX']");
			// Waits for the field, because it is filled after the choice rather than by the
			// click's answer.
			assertEquals("GLOBEX", valueOnceSet(client, "(//span[contains(@class,'inp-src')])[1]//input", "GLOBEX"), "the chosen object in the field");
			page = (HtmlPage) client.getCurrentWindow().getEnclosedPage();
			page = press(client, page, "(//button[contains(@class,'inp-src-open')])[2]");
			// The second field searches suppliers: its FUN carries TFK(CN) PFK(FOR).
			assertTrue(providerLog().contains("F(EXB;AUTOC_DYN_SEARCH;)") && providerLog().contains("P(TFK(CN) PFK(FOR)"), "the supplier's search FUN");
			assertTrue(page.getByXPath("//a[contains(@class,'search-row')]").isEmpty() && page.asXml().contains("No object found"));
			// Ticking view all asks for class CN;FOR with an empty key and shows its four objects.
			page = press(client, page, "//div[@id='searchForm:viewAll']//div[contains(@class,'ui-chkbox-box')]");
			assertTrue(providerLog().contains("F(EXB;SRC_OBJECTS_SEARCH;) 1(CN;FOR;) P(Search(1))") && page.getByXPath("//a[contains(@class,'search-row')]").size() == 4,
					"all the objects of the class");
			((HtmlInput) page.getFirstByXPath("(//span[contains(@class,'inp-src')])[1]//input")).setValue("o'neil");
			press(client, page, "(//button[contains(@class,'inp-src-open')])[1]");
			// The apostrophe reaches the FUN as typed, only upper-cased.
			assertTrue(providerLog().contains("F(EXB;SRC_OBJECTS_SEARCH;) 1(CN;COL;O'NEIL) P(Search(1))"), "a search with an apostrophe");
		}
	}

	/** The value of the input, waiting until it is the one expected (the page updates after a choice). */
	static String valueOnceSet(WebClient client, String xpath, String expected) {
		// Starts as null so that the loop reads at least once.
		String value = null;
		// At most 60 reads, each after waiting up to a second for background scripts. The last
		// value is returned even if it never matched, so assertEquals shows it.
		for (int i = 0; i < 60 && !expected.equals(value); i++) {
			client.waitForBackgroundJavaScriptStartingBefore(1000);
			value = ((HtmlInput) ((HtmlPage) client.getCurrentWindow().getEnclosedPage()).getFirstByXPath(xpath)).getValue();
		}
		return value;
	}

	@Test
	void j23TheFilteredSearchAndTheTreeFieldWriteTheChoiceInTheField() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, "F(EXD;DEMO_TABLES;CFG)");
			page = press(client, page, "(//button[contains(@class,'inp-src-open')])[3]");
			// The third field opens the SCH_SCP_QRY search screen with the OPEN query.
			assertTrue(providerLog().contains("F(EXD;SCH_SCP_QRY;) 1(ORORD;;) P(QRY(OPEN) POS(V))"), "the search screen");
			page = press(client, page, "//form[@id='schPnlGrp_fltmat']//a[contains(@class,'ui-dialog-titlebar-close')]");
			// Closing the filters' dialog sends the screen's EXIT FUN.
			assertTrue(providerLog().contains("F(FBK;DEMO_TABLES;EXIT)"), "the filters' form left");
			// Reopened, the search gets a London city filter, confirmed before the table's own
			// calls.
			page = press(client, page, "(//button[contains(@class,'inp-src-open')])[3]");
			((HtmlInput) page.getFirstByXPath("//div[contains(@class,'search-filter-CITY')]//input")).setValue("London");
			page = press(client, page, "//button[contains(@class,'search-confirm')]");
			// the calls of the table's web component: its state filters the rows, a column more is shown
			page.executeJavaScript("kupFltMatPersistState([{name:'state',value:'{\"filters\":{\"CUSTOMER\":{\"textField\":\"glo\"}}}'}]);"
					+ "kupFltMatApplyExtraColumn([{name:'column',value:'NOTE'}])");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			page = (HtmlPage) client.getCurrentWindow().getEnclosedPage();
			// The CUSTOMER filter "glo" leaves one row, and the extra NOTE column shows as Note.
			assertEquals(1, page.getByXPath("//form[@id='schPnlGrp_fltmat']//tbody/tr").size(), "the rows filtered");
			assertTrue(page.getByXPath("//form[@id='schPnlGrp_fltmat']//th[normalize-space()='Note']").size() == 1, "the column added");
			// its tooltip and options of a cell's object, then the second row chosen in it
			page.executeJavaScript("var o = [{name:'t',value:'OR'},{name:'p',value:'ORD'},{name:'k',value:'1002'},{name:'key',value:'FLT'}];"
					+ "kupFltMatLoadAndDetail(o); kupFltMatCellOptions(o); kupFltMatRowSelected([{name:'ids',value:'1'}])");
			// Selecting id 1 must put 1002 in the third field.
			assertEquals("1002", valueOnceSet(client, "(//span[contains(@class,'inp-src')])[3]//input", "1002"), "the chosen row in the field");
			assertTrue(providerLog().contains("F(EXB;LOAD_TOOLTIP;) 1(OR;ORD;1002)") && providerLog().contains("F(TRE;POPUP_INIT_FUN;) 1(OR;ORD;1002)"));
			// The page is read again from the window, since the calls above updated it.
			page = press(client, (HtmlPage) client.getCurrentWindow().getEnclosedPage(), "//button[contains(@class,'inp-src-query') and contains(.,'Late orders')]");
			assertTrue(providerLog().contains("F(EXD;SCH_SCP_QRY;) 1(ORORD;;) P(QRY(LATE) POS(V))"), "the query chosen");
			page = press(client, page, "//button[contains(@class,'inp-tre-open')]");
			page = press(client, page, "//span[contains(@class,'tree-field-text') and .='Europe']");
			// Europe is expanded first so that Italy's node and its choose link exist; the field
			// then holds the path "EU IT".
			page = click(client, page, "//span[span[contains(@class,'tree-field-text') and .='Italy']]//a[contains(@class,'tree-field-choose')]");
			assertEquals("EU IT", valueOnceSet(client, "//span[contains(@class,'inp-tre')]//input", "EU IT"), "the path of the chosen node");
		}
	}

	@Test
	void j23OnAPhoneARowChosenInATableSearchGoesInTheFieldAndBackToThePage() throws Exception {
		try (WebClient client = browser()) {
			// A phone's user agent for the mobile page.
			client.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
			HtmlPage page = client.getPage(Servers.webup() + "/protected/mobile/webup.jsf?fun=" + URLEncoder.encode("F(EXD;DEMO_TABLES;CFG)", "UTF-8"));
			// Wraps PrimeFaces.Mobile.navigate to record each target in went while still
			// navigating.
			page.executeJavaScript("var went = [], navigate = PrimeFaces.Mobile.navigate; PrimeFaces.Mobile.navigate = function(to) { went.push(to); navigate(to); }");
			page = press(client, page, "(//button[contains(@class,'inp-src-open')])[1]");
			// The returned page is ignored; the field is read from the window once it is set.
			click(client, page, "//form[@id='searchForm']//a[contains(@class,'search-row') and normalize-space()='GLOBEX']");
			assertEquals("GLOBEX", valueOnceSet(client, "(//span[contains(@class,'inp-src')])[1]//input", "GLOBEX"), "the chosen object in the field");
			page = press(client, (HtmlPage) client.getCurrentWindow().getEnclosedPage(), "(//button[contains(@class,'inp-src-open')])[3]");
			click(client, page, "//form[@id='schPnlGrp_fltmat']//a[contains(@class,'search-row') and normalize-space()='1002']");
			assertEquals("1002", valueOnceSet(client, "(//span[contains(@class,'inp-src')])[3]//input", "1002"), "the chosen row in the field");
			// One return to #main per choice, two in all.
			assertEquals("#main,#main", page.executeJavaScript("went.join()").getJavaScriptResult().toString(), "back to the page, twice");
		}
	}

	@Test
	void j25ColumnsSetupAndTheKeptDataNotice() throws Exception {
		try (WebClient client = browser()) {
			HtmlPage page = open(client, "F(EXD;DEMO_TABLES;CFG)");
			// The XPath only matches a non-empty notice, so null means fresh data.
			assertTrue(page.getFirstByXPath("//span[contains(@class,'mat-old-data') and normalize-space()!='']") == null, "fresh data");
			page = press(client, page, "//button[contains(@class,'mat-columns')]");
			page = click(client, page, "//div[contains(@class,'column-toggle') and contains(.,'City')]//a[contains(@class,'column-hide')]");
			// With City hidden, four titled columns remain.
			assertEquals(Arrays.asList("Order", "Customer", "Date", "Quantity"), headers(page));
			page = press(client, page, "//button[contains(@class,'mat-setup')]");
			((HtmlInput) page.getFirstByXPath("//div[contains(@class,'setup-field-GlobalFilterValue')]//input")).setValue("lon");
			page = press(client, page, "//button[contains(@class,'setup-confirm')]");
			// The global filter "lon" leaves only order 1002.
			assertEquals(Arrays.asList("1002"), shownOrders(page));
			page = press(client, page, "//button[contains(@class,'mat-setup')]");
			page = press(client, page, "//button[contains(@class,'setup-save')]");
			// Saving logs both the SETUP_SEND and the SETUP_SAVE FUNs for MAT.
			assertTrue(providerLog().contains("F(FBK;SETUP_SEND;) 1(;;MAT)") && providerLog().contains("F(FBK;SETUP_SAVE;) 1(;;MAT)"), "sent and saved");
			page = press(client, page, "//button[contains(@class,'mat-setup')]");
			page = press(client, page, "//button[contains(@class,'setup-delete')]");
			assertTrue(providerLog().contains("F(FBK;SETUP_DEL;) 1(;;MAT)"), "deleted");
			page = open(client, "F(EXD;DEMO_TABLES;CFG)");
			// Opened again after the setup, the table shows kept data with a notice starting "Data
			// of"; reloading empties it.
			assertTrue(((DomElement) page.getFirstByXPath("//span[contains(@class,'mat-old-data')]")).getTextContent().startsWith("Data of"));
			page = press(client, page, "//button[contains(@class,'mat-reload')]");
			assertEquals("", ((DomElement) page.getFirstByXPath("//span[contains(@class,'mat-old-data')]")).getTextContent().trim());
			// Reordering to QTY,ORDER leaves exactly two titled headers, Quantity and Order.
			page.executeJavaScript("kupMatReorderKEPT([{name:'columns',value:'QTY,ORDER'}])");
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			assertEquals(Arrays.asList("Quantity", "Order"), headers((HtmlPage) client.getCurrentWindow().getEnclosedPage()), "the columns moved");
		}
	}
}
