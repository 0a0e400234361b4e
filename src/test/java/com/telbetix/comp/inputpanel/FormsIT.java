/*
 * Integration tests of the demo form screen, run with HtmlUnit against the webup server. Most
 * steps click, fill and press the rendered HTML with scripts off. The focus, dialog and
 * autocomplete checks turn JavaScript on, and some commands are posted as the page's own ajax
 * requests would be. A check that something reached the provider reads the provider log from a
 * mark, the log's length taken before the step, so only lines written after it are searched.
 * Uploaded and captured files are then looked for in the provider's data folder.
 */
package com.telbetix.comp.inputpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** J22, J26, J34: the demo form screen (F(EXD;DEMO_FORMS;)) filled in as a user would, without scripts but for the focus, the dialogs and a phone's list. */
public class FormsIT {

	/**
	 * CSS is turned off, and each call loads the screen again by its FUN.
	 */
	static HtmlPage open(WebClient client) throws Exception {
		client.getOptions().setCssEnabled(false);
		return client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode("F(EXD;DEMO_FORMS;)", "UTF-8"));
	}

	static HtmlElement el(HtmlPage p, String xpath) {
		return p.getFirstByXPath(xpath);
	}

	/**
	 * The trailing space after the name keeps NAME from also matching a field whose class holds
	 * inp-field-NAMES.
	 */
	static HtmlElement field(HtmlPage p, String name, String xpath) {
		return el(p, "//div[contains(@class,'inp-field-" + name + " ')]" + xpath);
	}

	/**
	 * Takes the first button whose text, with spaces normalized, equals the label. The click
	 * returns the page it leads to.
	 */
	static HtmlPage press(HtmlPage p, String text) throws Exception {
		return el(p, "//button[normalize-space(.)='" + text + "']").click();
	}

	/** The stand-in's log since the mark (its length before). */
	static String log(int mark) throws Exception {
		// Math.min turns a mark past the end into an empty string instead of an exception. A mark
		// of 500 on a 300-character log gives "".
		String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
		return log.substring(Math.min(mark, log.length()));
	}

	/** An ajax request of the page's form, as the page's scripts send it. */
	static Page ajax(WebClient client, HtmlPage p, String source, String event, String... params) throws Exception {
		// Posts to webup.jsf beside the page, with the view state read from the form's hidden
		// input. The source is also sent with itself as its value, which invokes the command.
		WebRequest r = new WebRequest(new URL(p.getUrl(), "webup.jsf"), HttpMethod.POST);
		List<NameValuePair> l = new ArrayList<>(Arrays.asList(new NameValuePair("javax.faces.partial.ajax", "true"),
				new NameValuePair("javax.faces.source", source), new NameValuePair(source, source), new NameValuePair("javax.faces.partial.execute", source),
				new NameValuePair("webup", "webup"),
				new NameValuePair("javax.faces.ViewState", ((HtmlInput) el(p, "//form[@id='webup']//input[@name='javax.faces.ViewState']")).getValue())));
		if (event != null) {
			l.add(new NameValuePair("javax.faces.behavior.event", event));
		}
		for (int i = 0; i < params.length; i += 2) {
			l.add(new NameValuePair(params[i], params[i + 1]));
		}
		// Renders the source unless the caller passed its own render target, as the camera test
		// does with webup.
		if (l.stream().noneMatch(v -> v.getName().equals("javax.faces.partial.render"))) {
			l.add(new NameValuePair("javax.faces.partial.render", source));
		}
		r.setRequestParameters(l);
		r.setAdditionalHeader("Faces-Request", "partial/ajax");
		return client.getPage(r);
	}

	@Test
	void j22FillInUploadAndSubmitTheForm() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage p = open(client);
			int mark = log(0).length();
			// The name is cleared with its clear button before confirming. The required message
			// must show, and no update may reach the log.
			p = field(p, "NAME", "//button[contains(@class,'inp-clear')]").click();
			p = press(p, "Conferma");
			assertEquals("Campo obbligatorio", field(p, "NAME", "//span[contains(@class,'inp-field-message')]").asNormalizedText());
			assertFalse(log(mark).contains("DEMO_INP;UPD"), "nothing sent while a required field is empty");
			// as the upload script does: a multipart request, each file under its component's id
			p.getFormByName("webup").setEnctypeAttribute("multipart/form-data");
			for (String name : new String[] { "DOC:offer.txt", "PHOTO:logo.png" }) {
				HtmlFileInput in = (HtmlFileInput) field(p, name.split(":")[0], "//input[@type='file']");
				// Dropping the _input suffix posts each file under its component's id.
				in.setAttribute("name", in.getNameAttribute().replace("_input", ""));
				// Each file is first written under target/it with the text "content", then
				// attached.
				in.setFiles(Files.write(Paths.get("target/it", name.split(":")[1]), "content".getBytes(StandardCharsets.UTF_8)).toFile());
			}
			((HtmlInput) field(p, "SIGN", "//input[@type='hidden']")).setValue("{\"lines\":[[[10,10],[60,40]]]}");
			p = press(p, "Save signature");
			((HtmlInput) field(p, "NAME", "//input[@type='text']")).setValue("Globex (UK)");
			((HtmlSelect) field(p, "KIND", "//select")).setSelectedAttribute("SUP", true);
			((HtmlInput) field(p, "CITY", "//input[@type='hidden']")).setValue("LON");
			((HtmlInput) field(p, "SINCE", "//input[@type='text']")).setValue("01/02/2024");
			((HtmlCheckBoxInput) field(p, "ACTIVE", "//input[@type='checkbox']")).setChecked(false);
			press(p, "Conferma");
			String sent = log(mark);
			// A failed check prints the whole log from the mark.
			assertTrue(sent.contains("F(FBK;DEMO_INP;UPD) INPUT(NAME(Globex (UK)) KIND(SUP) CITY(LON) CUST(ACME) SINCE(20240201) ACTIVE(0)"), sent);
			assertTrue(sent.contains("DOC(uploads/offer.txt) PHOTO(uploads/logo.png) SIGN(uploads/signature_"), sent);
			// Order is checked by where each line first appears: the Update dynamism and the file
			// transfer must both come after the update.
			assertTrue(sent.indexOf("F(EXB;DEMO_TAB;LIS) G(DLG)") > sent.indexOf("DEMO_INP;UPD"), "the panel's Update dynamism ran");
			assertTrue(sent.indexOf("files/uploads/offer.txt") > sent.indexOf("DEMO_INP;UPD"), "the file sent once the form was saved");
			assertTrue(Files.isRegularFile(Servers.providerData().resolve("files/uploads/offer.txt")));
			assertTrue(Files.isRegularFile(Servers.providerData().resolve("files/uploads/logo.png")));
			// The signature's file name is taken from the log. That file must exist in the data
			// folder and not be empty.
			Matcher signature = Pattern.compile("SIGN\\(uploads/(signature_\\d+\\.png)\\)").matcher(sent);
			assertTrue(signature.find() && Files.size(Servers.providerData().resolve("files/uploads/" + signature.group(1))) > 0);
		}
	}

	@Test
	void j22ARefusedSubmitPutsTheFocusOnTheFirstFieldInError() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// Scripts are on so that focus can be checked, and script errors do not fail the test.
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			HtmlPage p = open(client);
			HtmlInput name = (HtmlInput) field(p, "NAME", "//input[@type='text']");
			name.setValue("");
			press(p, "Conferma");
			// Waits up to 10 s for the scripts started by the press.
			client.waitForBackgroundJavaScriptStartingBefore(10000);
			assertEquals(field(p, "NAME", "//input[@type='text']"), p.getFocusedElement(), "the name, required, left empty");
		}
	}

	@Test
	void j22ImageButtonsALikeSeveralValuesAndTheMainLineGoWithTheFormThatOpensFocused() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			HtmlPage p = open(client);
			// With scripts on, the first field must hold the focus once the page opens.
			assertEquals(field(p, "NAME", "//input[@type='text']"), p.getFocusedElement(), "AutoFocus: the first field");
			field(p, "LOGO", "//a[contains(.,'Globex')]").click();
			client.waitForBackgroundJavaScript(5000);
			field(p, "LIKE", "//button[contains(@class,'inp-lik-up')]").click();
			client.waitForBackgroundJavaScript(5000);
			HtmlInput tag = (HtmlInput) field(p, "TAGS", "//input[@type='text']");
			tag.type("south");
			tag.blur();
			client.waitForBackgroundJavaScript(5000);
			// Ticks the box in the third tr of the LINES grid. The sent lines must then show B7
			// with MAIN(1).
			el(p, "//div[contains(@class,'inp-field-LINES ')]//tr[3]//div[contains(@class,'ui-chkbox-box')]").click();
			client.waitForBackgroundJavaScript(5000);
			assertEquals("Globex", el(p, "//a[contains(@class,'inp-imgbtn-item') and contains(@class,'selected')]").asNormalizedText());
			int mark = log(0).length();
			press(p, "Conferma");
			client.waitForBackgroundJavaScript(5000);
			String sent = log(mark);
			assertTrue(sent.contains("LINES(R(ITEM(A1) QTY(2) MAIN(0)) R(ITEM(B7) QTY(1500) MAIN(1)))"), sent);
			// "south", typed and left with blur, is added to the tags already there, giving
			// vip;north;south.
			assertTrue(sent.contains("LOGO(GLOBEX) LIKE(1) TAGS(vip;north;south))"), sent);
		}
	}

	@Test
	void j22AFunctionKeyRunsItsCommandAndAPhoneSendsAFileAndChoosesAnObjectAsTyped() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage p = open(client);
			// Commands are found by reading their ids from the page's scripts: the s:"..." inside
			// the inpKeyUp and inpBtnClicked functions.
			Matcher key = Pattern.compile("inpKeyUp = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"").matcher(p.asXml());
			Matcher button = Pattern.compile("inpBtnClicked = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"").matcher(p.asXml());
			assertTrue(key.find() && button.find(), "the commands of a key and of the web component's buttons");
			int mark = log(0).length();
			// Sending F8 for the CUSTOMER component must run the panel's command with
			// 1(J1;KEY;*F8).
			ajax(client, p, key.group(1), null, "key", "CUSTOMER", "fkey", "F8");
			assertTrue(log(mark).contains("F(FBK;DEMO_INP;UPD) 1(J1;KEY;*F8)"), log(mark));
			mark = log(0).length();
			// The button at position BL, index 2, subIndex -1 must run the update with Mode(DEL).
			ajax(client, p, button.group(1), null, "key", "CUSTOMER", "position", "BL", "index", "2", "subIndex", "-1");
			assertTrue(log(mark).contains("F(FBK;DEMO_INP;UPD) P(Mode(DEL))"), log(mark));
			// With an iPhone's user agent the page is opened again, and the file field must offer
			// an Upload button. Its message must end with the stored path.
			client.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148");
			p = open(client);
			((HtmlFileInput) field(p, "DOC", "//input[@type='file']")).setFiles(Files.write(Paths.get("target/it/phone.txt"), "sent".getBytes(StandardCharsets.UTF_8)).toFile());
			p = field(p, "DOC", "//button[normalize-space(.)='Upload']").click();
			assertTrue(field(p, "DOC", "//span[contains(@class,'inp-fup-message')]").asNormalizedText().endsWith("uploads/phone.txt"));
			// what is typed in a field of objects lists those it fits, one chosen goes in the field
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setThrowExceptionOnScriptError(false);
			p = open(client);
			HtmlInput city = (HtmlInput) field(p, "CITY", "//input[contains(@class,'inp-acp')]");
			city.setValue("");
			// Typing "on" must list Monza and London, both of which contain it. Choosing the first
			// item puts its code, MB, into the field.
			city.type("on");
			client.waitForBackgroundJavaScriptStartingBefore(10000);
			List<String> cities = new ArrayList<>();
			p.getByXPath("//form[@id='autocompleteForm']//a[contains(@class,'acp-item')]").forEach(a -> cities.add(((HtmlElement) a).asNormalizedText()));
			assertEquals(Arrays.asList("MB - Monza", "LON - London"), cities);
			p = click(client, el(p, "//form[@id='autocompleteForm']//a[contains(@class,'acp-item')]"));
			assertEquals("MB", ((HtmlInput) field(p, "CITY", "//input[contains(@class,'inp-acp')]")).getValue());
		}
	}

	/** A click, once the page's scripts have done. */
	public static HtmlPage click(WebClient client, HtmlElement e) throws Exception {
		e.click();
		client.waitForBackgroundJavaScriptStartingBefore(10000);
		// Returns the page now in the window, since the click may have replaced the one that was
		// clicked.
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	@Test
	void j22ConfiguratorsBuildTheirFieldsValuesAndANewObjectOpens() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			client.getOptions().setJavaScriptEnabled(true); // the dialogs' buttons send their index by script
			client.getOptions().setThrowExceptionOnScriptError(false);
			// The STYLE button opens the configurator dialog. Setting Size to 12 and confirming
			// must show Color(red) Size(12).
			HtmlPage p = click(client, field(open(client), "STYLE", "//button"));
			((HtmlInput) el(p, "//form[@id='configuratorDialogForm']//div[contains(@class,'conf-field-Size')]//input")).setValue("12");
			p = click(client, el(p, "//form[@id='configuratorDialogForm']//button[contains(@class,'conf-confirm')]"));
			assertEquals("Color(red) Size(12)", field(p, "STYLE", "//span[@class='inp-cfg-value']").asNormalizedText());
			p = click(client, field(p, "LINES", "//button[contains(@class,'inp-cfm-add')]"));
			((HtmlInput) el(p, "//form[@id='multiConfDialogForm']//div[contains(@class,'conf-field-ITEM')]//input")).setValue("C3");
			p = click(client, el(p, "//form[@id='multiConfDialogForm']//button[contains(@class,'conf-confirm')]"));
			// After C3 is added, the first delete button found is pressed. The cells left are B7
			// and 1,500 (with grouping), then C3 with an empty quantity.
			p = click(client, field(p, "LINES", "//button[contains(@class,'inp-cfm-delete')]"));
			List<String> cells = new ArrayList<>();
			p.getByXPath("//div[contains(@class,'inp-field-LINES ')]//tr/td[not(button) and not(contains(@class,'booleanCell'))]")
					.forEach(td -> cells.add(((HtmlElement) td).asNormalizedText()));
			assertEquals(Arrays.asList("B7", "1,500", "C3", ""), cells);
			int mark = log(0).length();
			// The new-object button must run NEW_OBJECT with the city's type, CN;CIT, and open a
			// screen titled New object.
			p = click(client, field(p, "CITY", "//button[contains(@class,'inp-new-object')]"));
			assertTrue(log(mark).contains("F(EXD;NEW_OBJECT;) 1(CN;CIT;)"));
			assertEquals("New object", el(p, "//div[@class='webup-component-title']").asNormalizedText());
		}
	}

	@Test
	void j26SaveAndRestoreSavedViews() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			// The saved view London supplier fills the form. The id of the views list is its
			// input's name without _input.
			HtmlPage p = press(open(client), "London supplier");
			assertEquals("Globex Ltd", ((HtmlInput) field(p, "NAME", "//input[@type='text']")).getValue());
			HtmlInput name = (HtmlInput) el(p, "//span[contains(@class,'inp-mdv-name')]/input");
			String views = name.getNameAttribute().replace("_input", "");
			name.setValue("MINE");
			int mark = log(0).length();
			p = press(p, "Save view");
			// Saving as MINE must send MDV_CREATE with the user, the view's id and the current
			// field values.
			assertTrue(log(mark).contains("F(FBK;MDV_CREATE;) 1(;;DEMO_INP.FORM) 2(;;) 3(;;MDV) P(USR(DEMO) ID(MINE)) INPUT(NAME(Globex Ltd) KIND(SUP) CITY(LON)"));
			// The query "T" must list TURIN and not OTHERS. Selecting TURIN, then reloading the
			// page without a FUN, must show that view's values.
			String list = ajax(client, p, views, null, views + "_query", "T").getWebResponse().getContentAsString();
			assertTrue(list.contains("data-item-value=\"TURIN\"") && !list.contains("OTHERS"), "the user's views");
			ajax(client, p, views, "itemSelect", views + "_input", "TURIN", views + "_itemSelect", "TURIN");
			p = client.getPage(Servers.webup() + "/protected/web/webup.jsf");
			assertEquals("Initech Srl", ((HtmlInput) field(p, "NAME", "//input[@type='text']")).getValue());
			assertEquals("TO", ((HtmlInput) field(p, "CITY", "//input[@type='hidden']")).getValue());
		}
	}

	@Test
	void j34ACapturedPictureLandsInTheCamerasFolderAndItsMessageShows() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage p = open(client);
			// Takes the id of the camera's capture command from the page's scripts.
			Matcher capture = Pattern.compile("cam_CAMERA = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"").matcher(p.asXml());
			assertTrue(capture.find(), "the camera's capture command");
			int mark = log(0).length();
			// Sends a PNG data URI and renders the whole webup form, so the answer holds the
			// component's message.
			String page = ajax(client, p, capture.group(1), null, "key", "CAMERA", "dataUri", "data:image/png;base64,iVBORw0KGgo=",
					"javax.faces.partial.render", "webup").getWebResponse().getContentAsString();
			// The stored name, capture_N.png, is taken from the UPLOAD line of the log. That file
			// must exist under files/photos with a size of 8 bytes, and the message must show its
			// path.
			Matcher stored = Pattern.compile("UPLOAD .*(capture_\\d+\\.png)").matcher(log(mark));
			assertTrue(stored.find(), log(mark));
			assertEquals(8, Files.size(Servers.providerData().resolve("files/photos/" + stored.group(1))));
			assertTrue(page.matches("(?s).*webup-comp-message [^>]*>File [^<]*photos/" + stored.group(1) + "<.*"), "the camera's message");
		}
	}
}
