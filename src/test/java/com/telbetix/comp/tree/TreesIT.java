/*
 * Drives the demo trees screen in HtmlUnit with scripts on, checking the page and the provider log
 * target/it/provider.log for the FUN each action should send. The initial text is checked first;
 * then a tree-table node is opened, a node selected, a node's text edited and saved, an
 * organization-chart box chosen, and a tree cell on another screen clicked to open a popup. Each
 * step continues on the page that click returns.
 */
package com.telbetix.comp.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** J28: the trees and tree-like views of the demo screen, from the provider stand-in's answers. */
class TreesIT {

	static HtmlPage click(WebClient client, HtmlPage page, String xpath) throws Exception {
		// The xpath is the assertion message, so a missing element names itself; after the click,
		// scripts started before it get up to 30 seconds, and the window's current page is
		// returned since it may have been replaced.
		HtmlElement e = page.getFirstByXPath(xpath);
		assertTrue(e != null, xpath);
		e.click();
		client.waitForBackgroundJavaScriptStartingBefore(30000);
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	static String funs() throws Exception {
		// The whole log is reread on each call, so checks use contains and a FUN sent earlier
		// would also satisfy a later check.
		return new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
	}

	@Test
	void j28OpenASelectAndEditTheTreeAndShowTheOtherViews() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			HtmlPage page = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=F(EXD;DEMO_TREES;)");
			String text = page.getWebResponse().getContentAsString();
			for (String shown : new String[] { "ROOT", "Shipping", "Italy", "java", "Mario Rossi", "ui-mindmap" }) {
				assertTrue(text.contains(shown), shown);
			}
			// Only the four heaviest tags are expected in the tag cloud, so the tag "rare" must
			// not appear.
			assertFalse(text.contains("rare"), "only the 4 heaviest tags");
			// Waiting here lets the page's own scripts finish building it before the first click.
			client.waitForBackgroundJavaScriptStartingBefore(30000);
			page = (HtmlPage) client.getCurrentWindow().getEnclosedPage();

			page = click(client, page, "//tr[contains(.,'Globex Ltd')]//span[contains(@class,'ui-treetable-toggler')]");
			assertTrue(funs().contains("F(TRE;DEMO_TREE;CHI) 1(CN;COL;GLOBEX)") && page.asNormalizedText().contains("Kate Jones"),
					"the children of a node load when it opens");
			// ACME Corp is opened first so that the Mario Rossi row exists to be selected; td[2]
			// clicks the row's second cell.
			page = click(client, page, "//tr[contains(.,'ACME Corp')]//span[contains(@class,'ui-treetable-toggler')]");
			page = click(client, page, "//tr[contains(.,'Mario Rossi') and contains(@class,'ui-treetable-selectable-node')]/td[2]");
			assertTrue(funs().contains("F(FBK;DEMO_TREE;SEL) 1(CN;CON;ROSSI)"),
					"a click runs the tree's dynamism with the node's variables");

			page = click(client, page, "//tr[contains(.,'Anna Bianchi') and contains(@class,'ui-treetable-selectable-node')]//a[contains(@class,'tre-edit')]");
			HtmlInput edit = page.getFirstByXPath("//input[contains(@class,'tre-edit-text')]");
			// The old text plus "!" makes the saved value easy to find in the page text.
			edit.setValue(edit.getValue() + "!");
			page = click(client, page, "//button[contains(@class,'tre-save')]");
			assertTrue(page.asNormalizedText().contains("Anna Bianchi!"), "an edited node shows its new text");

			page = click(client, page, "//div[contains(@class,'ui-organigram-node') and contains(@class,'selectable') and contains(.,'Globex Ltd')]");
			assertTrue(funs().contains("F(FBK;DEMO_TREE;SEL) 1(CN;COL;GLOBEX)"), "a box of the organization chart is chosen");

			// A second screen with a different FUN, whose tree has no click dynamisms, is loaded
			// in the same session.
			page = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=F(EXD;DEMO;)");
			page = click(client, page, "//tr[contains(.,'ACME Corp')]//a[normalize-space()='Milan']");
			assertTrue(funs().contains("F(TRE;POPUP_INIT_FUN;) 1(;;Milan) G(POP)") && page.asNormalizedText().contains("Show the details"),
					"a cell clicked in a tree without click dynamisms opens the popup of its object");
		}
	}
}
