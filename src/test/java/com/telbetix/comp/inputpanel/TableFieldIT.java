package com.telbetix.comp.inputpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** J22: a table field of a form (F(EXD;DEMO_TBL;)) in a browser with scripts: a cell typed in, a cell's search, a row chosen, the form submitted. */
class TableFieldIT {

	/** Clicks the element once shown and waits until the stand-in received the text; the stand-in's log since the mark. */
	static String clickAndWait(WebClient client, HtmlPage p, String xpath, int mark, String expected) throws Exception {
		// Waits up to 60 rounds of 1 s for the element to appear. If it never does, the click
		// below fails on null.
		for (int i = 0; i < 60 && find(p, xpath) == null; i++) {
			client.waitForBackgroundJavaScript(1000);
		}
		((HtmlElement) find(p, xpath)).click();
		// Up to 60 more rounds until the expected text is logged. The log is returned either way,
		// and the caller asserts on it.
		for (int i = 0; i < 60 && !FormsIT.log(mark).contains(expected); i++) {
			client.waitForBackgroundJavaScript(1000);
		}
		return FormsIT.log(mark);
	}

	/** The element, or null while the page's scripts change the nodes that the search walks. */
	static Object find(HtmlPage p, String xpath) {
		// An XPath walking nodes that scripts are changing may throw; that counts as not found
		// yet.
		try {
			return p.getFirstByXPath(xpath);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Test
	void j22ACellChangedRunsTheRowsDynamismAndTheRowChosenIsTheFieldsValue() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setCssEnabled(false);
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			HtmlPage p = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode("F(EXD;DEMO_TBL;)", "UTF-8"));
			int mark = FormsIT.log(0).length();
			HtmlInput qty = (HtmlInput) FormsIT.field(p, "LINES", "//tr[@data-row='1']/td[@data-col='QTY']/input");
			assertEquals("10", qty.getValue());
			qty.setValue("12");
			// setValue fires no change event, so it is fired here to run the row's dynamism.
			qty.fireEvent("change");
			String cell = "//tr[@data-row='1']/td[@data-col='CUST']/";
			String changed = "F(FBK;DEMO_TBL;ROW) 1(;;B200) P(QTY(12) CUST())";
			assertTrue(clickAndWait(client, p, cell + "input", mark, changed).contains(changed), "the row's changeRow dynamism");
			clickAndWait(client, p, cell + "a[contains(@class,'inp-tbl-search')]", mark, "SRC_OBJECTS_SEARCH");
			String sent = clickAndWait(client, p, "//a[contains(@class,'search-row') and normalize-space()='GLOBEX']", mark, "CUST(GLOBEX)");
			assertTrue(sent.contains("F(FBK;DEMO_TBL;ROW) 1(;;B200) P(QTY(12) CUST(GLOBEX))"), sent);
			// Choosing row 1 makes its key B200 the field's value.
			clickAndWait(client, p, "//tr[@data-row='1']/td[@data-col='ITEM']", mark, "LINES='B200'");
			sent = clickAndWait(client, p, "//button[normalize-space(.)='Conferma']", mark, "DEMO_TBL;UPD");
			assertTrue(sent.contains("F(FBK;DEMO_TBL;UPD) INPUT(NOTE(Urgent) LINES(B200))"), sent);
		}
	}
}
