package com.telbetix.comp.inputpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URLEncoder;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** J22: a table field of a form (F(EXD;DEMO_TBL;)): a cell changed and a row chosen, as the table's scripts send them, then the form submitted. */
class TableFieldIT {

	@Test
	void j22ACellChangedRunsTheRowsDynamismAndTheRowChosenIsTheFieldsValue() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setCssEnabled(false);
			HtmlPage p = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode("F(EXD;DEMO_TBL;)", "UTF-8"));
			assertEquals("10", ((HtmlInput) FormsIT.field(p, "LINES", "//tr[@data-row='1']/td[@data-col='QTY']/input")).getValue());
			int mark = FormsIT.log(0).length();
			String update = ((DomElement) p.getFirstByXPath("//script[contains(.,'tblCellUpdate')]")).getId();
			FormsIT.ajax(client, p, update, null, "key", "ORDER", "fieldName", "LINES", "rowId", "1", "column", "QTY", "value", "12");
			String select = ((DomElement) p.getFirstByXPath("//script[contains(.,'tblRowSelected')]")).getId();
			FormsIT.ajax(client, p, select, null, "key", "ORDER", "fieldName", "LINES", "rowId", "1");
			FormsIT.press(p, "Conferma");
			String sent = FormsIT.log(mark);
			assertTrue(sent.contains("F(FBK;DEMO_TBL;ROW) 1(;;B200) P(QTY(12))"), sent);
			assertTrue(sent.contains("F(FBK;DEMO_TBL;UPD) INPUT(NOTE(Urgent) LINES(B200))"), sent);
		}
	}
}
