/*
 * Integration tests that drive a server started from an edited configuration through HtmlUnit,
 * post JSF requests by hand, and check both the returned HTML and the log files of helper
 * processes. start runs once before all tests. It launches three helper programs as separate JVMs,
 * rewrites the default configuration text to point at them, and passes that text to Servers.start.
 * Then it writes an image, a paypal properties file and an edited provider answer into the
 * server's folders. The open, post, ajax and first helpers rebuild the submissions a browser would
 * make from the page's javax.faces.ViewState and pull ids out of the markup with regular
 * expressions. Tests share the static base URL and the provider log, so checks look for a line
 * anywhere in that log.
 */
package com.telbetix.it;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J30, J32, J33, J35-J38, J41, J43, J45: the widgets, the editor, the e-mail, the map, the payment,
 * guarded FUNs, downloads, the PDF and the images, on a war whose geocoding service, payment site and
 * OAuth proxy are the stand-ins of stubs/.
 */
class WidgetsIT {

	/**
	 * Fixed bytes written as ACME.png in start and compared byte for byte in j43, so the served
	 * file can be told apart from any fallback image.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	/**
	 * Base URL of the server, set once in start and read by every test.
	 */
	static String base;

	/**
	 * Base URL of the payment helper; start writes it into the DEMO_PAY provider answer, and j36
	 * checks that payment links begin with it.
	 */
	static String paySite;

	/**
	 * Base URL of the OAuth helper, written into the configuration with a trailing slash; j37
	 * expects the redirect to start with it.
	 */
	static String oauth;

	/**
	 * Absolute folder of the server's webup configuration; start writes the images and
	 * paypal.properties here after Servers.start returns.
	 */
	static Path config = Paths.get("target/it/widgets/etc/webup/webup").toAbsolutePath();

	@BeforeAll
	static void start() throws Exception {
		// Each helper is started and probed on its own path before the next one starts: the
		// geocoder on its geocode endpoint, the other two at the root.
		String geo = stub("stubs/geo/Geocoder.java", "geo", "/maps/api/geocode/json");
		paySite = stub("stubs/pay/PaySite.java", "pay", "/");
		oauth = stub("stubs/oauth/OAuthProxy.java", "oauth", "/");
		// Plain string replacements on the default configuration, each of which acts only if its
		// exact target text occurs in the file. Setting the printing endpoint is what j41 compares
		// against the shared server. devModePassword is appended so devMode can open the terminal
		// with devpw.
		String conf = new String(Files.readAllBytes(Paths.get("src/main/resources/default_configuration/configuration.properties")), UTF_8)
				.replace("http://127.0.0.1:8094", geo).replace("imagesPath=", "imagesPath=images")
				.replace("enableImageSearchPathInfoStore=false", "enableImageSearchPathInfoStore=true")
				.replace("rdsPrintingServiceEndpoint=", "rdsPrintingServiceEndpoint=http://127.0.0.1:9/print")
				.replace("googleAppsOauthProxy=", "googleAppsOauthProxy=" + oauth + "/") + "devModePassword=devpw\n";
		base = Servers.start("widgets", conf);
		// With imagesPath=images, j43 expects CN;COL;ACME to be served from the file written here.
		Files.createDirectories(config.resolve("images/CN/COL"));
		Files.write(config.resolve("images/CN/COL/ACME.png"), PNG);
		// The IPN listener points back at this server's /api/paypal/listener, which j36 expects
		// URL-encoded in the notify_url of the payment link.
		Files.write(config.resolve("resources/paypal/paypal.properties"), ("ipn_listener=" + base + "/api/paypal/listener\n").getBytes(UTF_8));
		Path pay = Servers.providerData().resolve("fun/PAY/DEMO_PAY/_.xml");
		// The DEMO_PAY answer is rewritten in place, with its fixed payment address replaced by
		// the helper's URL.
		Files.write(pay, new String(Files.readAllBytes(pay), UTF_8).replace("http://127.0.0.1:8093", paySite).getBytes(UTF_8));
	}

	/** Starts a stand-in of stubs/ on a free port; its base URL. */
	static String stub(String program, String name, String probe) throws Exception {
		// A free port is taken first, passed to the program as --port, and used again to build the
		// probe URL and the returned base.
		int port = Servers.freePort();
		Path log = Paths.get("target/it/" + name + ".log");
		// java is given one source file to run, and its output and errors go together into
		// target/it/<name>.log, which log(name) reads later, for example log("geo") in j30.
		Process p = new ProcessBuilder("java", program, "--port", String.valueOf(port)).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// A shutdown hook destroys the process when the test JVM exits; nothing else in the class
		// stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// The returned URL has no trailing slash, so callers append paths that start with /.
		Servers.waitUntilUp(p, "http://127.0.0.1:" + port + probe, log);
		return "http://127.0.0.1:" + port;
	}

	/**
	 * The fun is URL-encoded as UTF-8, so F(EXD;DEMO_WIDGETS;) goes out as
	 * F%28EXD%3BDEMO_WIDGETS%3B%29.
	 */
	static HtmlPage open(WebClient client, String fun) throws Exception {
		return client.getPage(base + "/protected/web/webup.jsf?fun=" + URLEncoder.encode(fun, "UTF-8"));
	}

	/**
	 * The answer body as a string; first and the contains checks all work on this text.
	 */
	static String html(Page page) {
		return page.getWebResponse().getContentAsString();
	}

	/** The answer to a post of the page's view with those fields; an ajax one when they start with javax.faces.partial.ajax. */
	static String post(WebClient client, HtmlPage page, String... nameValues) throws Exception {
		// The URL is fixed to webup.jsf, whatever page the view state came from.
		WebRequest request = new WebRequest(new URL(base + "/protected/web/webup.jsf"), HttpMethod.POST);
		List<NameValuePair> params = new ArrayList<>();
		// The first javax.faces.ViewState field ties the post to that view; a page without one
		// fails here on get(0).
		params.add(new NameValuePair("javax.faces.ViewState", ((HtmlInput) page.getElementsByName("javax.faces.ViewState").get(0)).getValue()));
		// The arguments are read as name, value pairs; an odd count fails on the last value, and
		// no arguments fail on nameValues[0] below.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.add(new NameValuePair(nameValues[i], nameValues[i + 1]));
		}
		request.setRequestParameters(params);
		// Only the first name decides, so ajax keeps javax.faces.partial.ajax first; the
		// Faces-Request header asks JSF for a partial response.
		if (nameValues[0].equals("javax.faces.partial.ajax")) {
			request.setAdditionalHeader("Faces-Request", "partial/ajax");
		}
		return client.getPage(request).getWebResponse().getContentAsString();
	}

	/** The answer of the ajax request of the component of that id of its form (webup unless the id names another), more fields replacing its own. */
	static String ajax(WebClient client, HtmlPage page, String source, String... more) throws Exception {
		// The form id: an id with no colon, or one starting with webup:, uses webup; any other
		// takes the part before the first colon, so terminalForm:term gives terminalForm and
		// sgFunForm:confirm gives sgFunForm.
		String form = source.startsWith("webup:") || !source.contains(":") ? "webup" : source.substring(0, source.indexOf(':'));
		Map<String, String> fields = new LinkedHashMap<>();
		// The render field names the form. Form and source then appear as names with themselves as
		// values, the way a submitted form and its button are sent.
		String[] own = { "javax.faces.partial.ajax", "true", "javax.faces.source", source, "javax.faces.partial.execute", source,
				"javax.faces.partial.render", form, form, form, source, source };
		// The LinkedHashMap keeps insertion order, and a later put replaces an earlier value. So
		// more can override execute or render while javax.faces.partial.ajax stays first, as post
		// needs.
		for (String[] nameValues : new String[][] { own, more }) {
			for (int i = 0; i < nameValues.length; i += 2) {
				fields.put(nameValues[i], nameValues[i + 1]);
			}
		}
		// Flattened back into name, value pairs for post.
		List<String> flat = new ArrayList<>();
		fields.forEach((k, v) -> flat.addAll(Arrays.asList(k, v)));
		return post(client, page, flat.toArray(new String[0]));
	}

	/**
	 * Returns group 1 of the first match with &amp; turned back into &, so an HTML-escaped URL can
	 * be requested; with no match the test fails with the pattern as its message.
	 */
	static String first(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex);
		return m.group(1).replace("&amp;", "&");
	}

	/**
	 * Reads a helper's whole log on each call, so a check sees everything written since the
	 * process started, across tests.
	 */
	static String log(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/it/" + name + ".log")), UTF_8);
	}

	@Test
	void j33TheWidgetsShowTheirAnswersAndALabelRunsItsObjectsFunAndClicksTheirDynamisms() throws Exception {
		// The client from Servers.loggedIn is used for every request in the block and closed at
		// its end.
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = open(client, "F(EXD;DEMO_WIDGETS;)");
			String html = html(page);
			// Texts the DEMO_WIDGETS screen must show; each is checked on its own and named in the
			// failure message.
			for (String shown : new String[] { "ACME Corp", "Globex", ">Stock running low<", "Next refresh in 30 seconds", "1250.50 EUR",
					"Orders today", "7 pcs", "webup-semaphore-yellow webup-semaphore-on", "Stock checked at 9:00" }) {
				assertTrue(html.contains(shown), shown);
			}
			// (?s) lets .* cross line breaks, so the whole page is matched for one class attribute
			// that holds both classes.
			assertTrue(html.matches("(?s).*class=\"[^\"]*ui-state-disabled[^\"]*webup-image-list-item.*"), "an image that can't be selected");
			assertTrue(html.contains("grid-template-columns: repeat(2, auto)"), "three images in two rows");
			// The source id comes from the kupDshClicked script, and key and index say which tile
			// was clicked; index 1 is the tile the log check names.
			ajax(client, page, first("kupDshClicked = function\\(\\) \\{PrimeFaces.ab\\(\\{s:\"([^\"]+)\"", html), "key", "DEMO_DSH", "index", "1");
			assertTrue(log("provider").contains("F(LAB;DEMO_LAB;) 1(;;pcs) G(DLG)"), "the web component's second tile ran the dashboard's dynamism");
			String tabs = first("id=\"([^\"]+):tab_DEMO_DYN\"", html);
			// A tab change event, sending the new tab's client id and tabindex 3 in the fields a
			// tab view submits.
			String dyn = ajax(client, page, tabs, "javax.faces.behavior.event", "tabChange", tabs + "_newTab", tabs + ":tab_DEMO_DYN", tabs + "_tabindex", "3");
			assertTrue(dyn.contains("webup-dyn"), "the dynamic component, its tab chosen, shows the image list its FUN names");
			HtmlPage json = open(client, "F(JSO;DEMO_JSO;)");
			// The pattern accepts quotes either raw or escaped as &quot; inside the pre element.
			assertTrue(html(json).matches("(?s).*<pre id=\"jso_[^>]*>\\{(&quot;|\")customer(&quot;|\"): (&quot;|\")ACME Corp.*"), "the JSON document");
			HtmlPage label = open(client, "F(LAB;DEMO_LAB;)");
			// With no extra fields, the label object's link is both the source and the execute
			// target.
			String next = ajax(client, label, first("<a id=\"([^\"]+)\"[^>]*webup-label-object", html(label)));
			assertTrue(next.contains("Contacts"), "the object's FUN opened the demo screen");
			HtmlPage out = open(client, "F(EXD;DEMO_FORMS;)");
			assertTrue(ajax(client, out, first("<button id=\"([^\"]+)\"[^>]*out-value-ORDERS", html(out))).contains("INITECH"), "the output panel's button opened its FUN");
			// A screen definition written for this test; the checks below expect [K1] and [NAME]
			// in its dynamisms to be replaced by the clicked values, ACME and ACME Corp.
			Files.createDirectories(Servers.providerData().resolve("fun/EXD/CLICKS"));
			Files.write(Servers.providerData().resolve("fun/EXD/CLICKS/_.xml"), ("<Scheda><Section Key=\"A\"><Component Type=\"IML\" Key=\"IML\" Fun=\"F(IML;DEMO_IML;)\">"
					+ "<Dynamism Event=\"DblClick\" Exec=\"F(FBK;DEMO_TREE;DBL) 1([K1])\"/></Component></Section><Section Key=\"B\"><Component Type=\"OUT\" Key=\"OUT\" "
					+ "Fun=\"F(OUT;DEMO_OUT;)\"><Dynamism Event=\"click\" Exec=\"F(LAB;DEMO_LAB;) 1(;;[NAME]) G(DLG)\"/></Component></Section></Scheda>").getBytes(UTF_8));
			HtmlPage clicks = open(client, "F(EXD;CLICKS;)");
			// The link is found by its iml-dbl class, and the ajax post plays the part of the
			// double click.
			ajax(client, clicks, first("<a id=\"([^\"]+)\"[^>]*class=\"[^\"]*iml-dbl", html(clicks)));
			assertTrue(log("provider").contains("F(FBK;DEMO_TREE;DBL) 1(;;ACME)"), "an image's double click ran the list's DblClick dynamism");
			ajax(client, clicks, first("<a id=\"([^\"]+)\"[^>]*class=\"[^\"]*out-click", html(clicks)));
			assertTrue(log("provider").contains("F(LAB;DEMO_LAB;) 1(;;ACME Corp) G(DLG)"), "a click on the output panel ran its dynamism with its values");
		}
	}

	@Test
	void j35AnEmailShowsItsBodyWithItsImageAndItsAttachmentsDownload() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			String html = html(open(client, "F(EML;DEMO_EML;)"));
			assertTrue(html.contains("your order 42 is confirmed"));
			// The image URL comes from the body's img tag and is fetched with the same client.
			Page image = client.getPage(first("<img src=\"([^\"]*localDownload[^\"]*)\"", html));
			assertEquals("image/svg+xml", image.getWebResponse().getContentType());
			// Group 1 is the download href and group 2 the link text after an empty span, which is
			// used as the expected file name.
			Matcher links = Pattern.compile("href=\"([^\"]*localDownload[^\"]*)\">[^<]*<span[^>]*></span>([^<]*)</a>").matcher(html);
			List<String> names = new ArrayList<>();
			while (links.find()) {
				Page file = client.getPage(links.group(1).replace("&amp;", "&"));
				// Content-Disposition must start with the extended filename* form in UTF-8,
				// followed by the link text.
				assertTrue(file.getWebResponse().getResponseHeaderValue("Content-Disposition").startsWith("attachment; filename*=UTF-8''" + links.group(2)));
				names.add(links.group(2) + ":" + file.getWebResponse().getContentAsString().trim());
			}
			// Attachments are listed in page order; trim drops trailing whitespace but keeps the
			// newline inside the CSV text.
			assertEquals("[order-42.txt:Order 42: 3 boxes of screws., items.csv:item;qty\nscrews;3]", names.toString());
			Path alt = Files.createDirectories(Servers.providerData().resolve("fun/EML/DEMO_ALT")).resolve("_.xml");
			// A MIME message with a plain-text and an HTML alternative, wrapped in CDATA so its
			// markup stays inside the XML.
			Files.write(alt, ("<Htm Document=\"yes\"><![CDATA[Subject: Order 43\nMIME-Version: 1.0\nContent-Type: multipart/alternative; boundary=\"alt\"\n\n"
					+ "--alt\nContent-Type: text/plain\n\nOrder 43 is shipped.\n--alt\nContent-Type: text/html\n\n<p>Order 43 is <b>shipped</b>.</p>\n--alt--\n]]></Htm>")
							.getBytes(UTF_8));
			html = html(open(client, "F(EML;DEMO_ALT;)"));
			assertTrue(html.contains("<b>shipped</b>") && !html.contains("localDownload"), "the HTML of a plain text and HTML mail is its body, with no attachment");
		}
	}

	@Test
	void j30AMapShowsItsMarkersGeocodesAnAddressWithoutCoordinatesAndARectangleGivesItsCorners() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			String html = html(open(client, "F(GEO;DEMO_GEO;)"));
			// Markers are written as LatLng positions next to their titles in the page script.
			assertTrue(html.contains("position:new google.maps.LatLng(45.0703, 7.6869),id:") && html.contains("title:\"Head office\""));
			assertTrue(html.contains("position:new google.maps.LatLng(45.4641, 9.1919),id:") && html.contains("title:\"Milan shop\""));
			assertTrue(log("geo").contains("GEOCODE Piazza del Duomo, Milano"), "the address was asked to the geocoding service");
			Path fun = Servers.providerData().resolve("fun");
			Files.createDirectories(fun.resolve("EXD/AREAS"));
			Files.createDirectories(fun.resolve("GEO/AREAS"));
			// A GEO component of type mmRectangles whose markerselect dynamism sends the selected
			// shape's LAT and LATW.
			Files.write(fun.resolve("EXD/AREAS/_.xml"), ("<Scheda><Section Key=\"S\"><Component Type=\"GEO\" Key=\"AREAS\" Fun=\"F(GEO;AREAS;)\" MapType=\"mmRectangles\">"
					+ "<Dynamism Event=\"markerselect\" Exec=\"F(FBK;AREAS;SEL) P(LAT([*GEO.LAT]) LATW([*GEO.LATW]))\"/></Component></Section></Scheda>").getBytes(UTF_8));
			// One row: LAT 45.2, LNG 7.9, LATW 44.9, LNGW 7.5.
			Files.write(fun.resolve("GEO/AREAS/_.xml"), ("<Table><Columns><Column Cod=\"LAT\"/><Column Cod=\"LNG\"/><Column Cod=\"LATW\"/><Column Cod=\"LNGW\"/></Columns><Rows><Row>"
					+ "<Cell Cod=\"LAT\" K=\"45.2\"/><Cell Cod=\"LNG\" K=\"7.9\"/><Cell Cod=\"LATW\" K=\"44.9\"/><Cell Cod=\"LNGW\" K=\"7.5\"/></Row></Rows></Table>").getBytes(UTF_8));
			HtmlPage areas = open(client, "F(EXD;AREAS;)");
			// LatLngBounds takes the south-west corner and then the north-east one. The page must
			// therefore place LATW,LNGW first as (44.9,7.5) and LAT,LNG second as (45.2,7.9).
			String rect = first("\\{id:'(rectangle_[^']+)',bounds:new google.maps.LatLngBounds\\( new google.maps.LatLng\\(44.9,7.5\\), new google.maps.LatLng\\(45.2,7.9\\)\\)", html(areas));
			String map = first("PrimeFaces.cw\\(\"GMap\",\"geo_AREAS\",\\{id:\"([^\"]+)\"", html(areas));
			// The rectangle is selected by the overlay id read above, through the map's
			// overlaySelect event.
			ajax(client, areas, map, "javax.faces.behavior.event", "overlaySelect", map + "_overlayId", rect);
			assertTrue(log("provider").contains("F(FBK;AREAS;SEL) P(LAT(45.2) LATW(44.9))"), "a rectangle's own corner is its north-east one");
		}
	}

	@Test
	void j36APaymentGoesToTheSiteWithItsReturnsAndComesBackUnpaidUnlessTheSitePaid() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			// The pay button's href is read before it is followed.
			String pay = first("<a href=\"([^\"]+)\"[^>]*webup-pay-button", html(open(client, "F(PAY;DEMO_PAY;)")));
			// notify_url is the listener written into paypal.properties by start, URL-encoded;
			// %26mac%3D is an encoded &mac= inside one of the encoded parameter values.
			assertTrue(pay.startsWith(paySite + "/pay?business=") && pay.contains("&return=") && pay.contains("&cancel_return=")
					&& pay.contains("&notify_url=" + URLEncoder.encode(base + "/api/paypal/listener", "UTF-8")) && pay.contains("%26mac%3D"));
			// Following the link before any payment ends on a page with an empty status span.
			assertTrue(html(client.getPage(pay)).contains("webup-pay-status\"></span>"), "back from the site unpaid");
			// A second link is read from a fresh page before the POST to /paid on the payment
			// helper; following it afterwards must show Paid.
			String again = first("<a href=\"([^\"]+)\"[^>]*webup-pay-button", html(open(client, "F(PAY;DEMO_PAY;)")));
			HttpURLConnection paid = (HttpURLConnection) new URL(paySite + "/paid").openConnection();
			paid.setRequestMethod("POST");
			assertEquals(200, paid.getResponseCode());
			assertTrue(html(client.getPage(again)).contains("webup-pay-status\">Paid</span>"), "back from the site paid");
			// The notification file may appear after the page returns, so the loop checks up to 50
			// times, 100 ms apart (about 5 seconds), before reading it.
			Path ipn = Paths.get("target/it/widgets/var/webup/webup/paypal/ipn.log");
			for (int i = 0; i < 50 && !Files.exists(ipn); i++) {
				Thread.sleep(100);
			}
			assertTrue(new String(Files.readAllBytes(ipn), UTF_8).contains("payment_status=Completed"), "the notification is stored");
		}
	}

	@Test
	void j41APdfOfAComponentIsServedAndItsButtonShowsOnlyWithThePrintingService() throws Exception {
		// On the shared server, whose configuration start does not edit, the label page has no PDF
		// export button.
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			assertFalse(html(client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=F(LAB;DEMO_LAB;)")).contains("webup-pdf-export"));
		}
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage label = open(client, "F(LAB;DEMO_LAB;)");
			// HtmlUnit's click returns the page that shows the PDF in an iframe.
			HtmlPage pdf = ((HtmlButton) label.getFirstByXPath("//button[contains(@class,'webup-pdf-export')]")).click();
			// The iframe src already begins with the context path, so /webup is removed from base
			// to avoid doubling it.
			Page file = client.getPage(base.replace("/webup", "") + first("<iframe src=\"([^\"]+)\" class=\"webup-pdf\"", html(pdf)));
			assertEquals("application/pdf", file.getWebResponse().getContentType());
			// %PDF is how a PDF file begins.
			assertTrue(file.getWebResponse().getContentAsString().startsWith("%PDF"));
			assertTrue(log("provider").contains("F(PDF;EXB_PDF;STR.SIM) INPUT(F(LAB;DEMO_LAB;))"));
		}
	}

	@Test
	void j43ImagesComeFromTheImagesFolderElseFallBackAndTheConfigurationsFilesCarryTheirDate() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			// The o parameter is an object's three parts joined by semicolons, sent encoded as
			// %3B.
			String image = base + "/javax.faces.resource/object.jsf?ln=telbetixIcons&o=";
			// ACME has the file written in start, so its bytes come back unchanged.
			assertArrayEquals(PNG, client.getPage(image + "CN%3BCOL%3BACME").getWebResponse().getContentAsStream().readAllBytes());
			// No GLOBEX file is written in the images folder.
			Page missing = client.getPage(image + "CN%3BCOL%3BGLOBEX");
			assertEquals("image/svg+xml", missing.getWebResponse().getContentType(), "the default image");
			assertTrue(log("provider").contains("F(TRE;IMAGE_FILE_URL;) 1(CN;COL;GLOBEX)"), "the image service was asked first");
		}
		// The logo's Last-Modified is sent back as If-Modified-Since; a 304 means the date held
		// and the body was not sent again.
		HttpURLConnection logo = (HttpURLConnection) new URL(base + "/javax.faces.resource/logo.png.jsf?ln=er").openConnection();
		String lastModified = logo.getHeaderField("Last-Modified");
		assertNotNull(lastModified);
		HttpURLConnection again = (HttpURLConnection) new URL(base + "/javax.faces.resource/logo.png.jsf?ln=er").openConnection();
		again.setRequestProperty("If-Modified-Since", lastModified);
		assertEquals(304, again.getResponseCode());
	}

	@Test
	void j45TheStepsOfAnImagesSearchAreListedAndCleared() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			Page image = client.getPage(base + "/javax.faces.resource/object.jsf?ln=telbetixIcons&o=CN%3BCOL%3BINITECH");
			// No INITECH file is written in start, so the bytes must match the provider's
			// files/images copy.
			assertArrayEquals(Files.readAllBytes(Servers.providerData().resolve("files/images/CN/COL/INITECH.png")), image.getWebResponse().getContentAsStream().readAllBytes());
			String steps = html(open(client, "F(TRE;JA_00_27;IMG.LIS) 1(CN;COL;INITECH)"));
			// indexOf returns -1 for a missing text, so img3 > 0 also proves the [IMG.003] step is
			// listed, and found > img3 that the provider's path comes after it.
			int img3 = steps.indexOf("[IMG.003]\\CN\\COL\\INITECH.png"), found = steps.indexOf("images\\CN\\COL\\INITECH.png");
			assertTrue(img3 > 0 && found > img3 && !steps.contains("[IMG.STD]"), "the folders tried until the provider found it");
			assertTrue(html(open(client, "F(FBK;JA_00_27;EXEC) P(IMAGE_SEARCH_PATH_INFO_STORE(CLEAR))")).contains("Image search path info store CLEARED"));
		}
	}

	/** The page of the developer mode (password devpw), whose terminal runs the lines given. */
	static HtmlPage devMode(WebClient client) throws Exception {
		HtmlPage page = open(client, "F(LAB;DEMO_LAB;)");
		// Posts the password form as a plain submit of pwdForm; the answer is ignored and the
		// original page, with its view state, is returned for the terminal posts.
		post(client, page, "pwdForm", "pwdForm", "pwdForm:securityPassword", "devpw", "pwdForm:submit", "");
		return page;
	}

	static String term(WebClient client, HtmlPage page, String line) throws Exception {
		// Sends the line as the terminal's input, with term_command set to true, as an ajax post
		// of terminalForm.
		return ajax(client, page, "terminalForm:term", "terminalForm:term_command", "true", "terminalForm:term_input", line);
	}

	@Test
	void j32TheEditorSavesItsMemberChoosesAnotherAndIsReadOnlyBelowItsUserLevel() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = open(client, "F(EDT;*EDTLET;LET) 1(MB;QTXTSRC;CUSTOMERS)");
			// Group 1 is the editor's id prefix, ending in a colon, to which ted_text, ted_save
			// and the other parts are appended.
			String id = first("id=\"(webup:[^\"]*:)ted_text\"", html(page));
			// The text with an unclosed parenthesis is sent unchanged, and the log must show it
			// inside INPUT(...).
			String saved = ajax(client, page, id + "ted_save", "javax.faces.partial.execute", id + "ted_save " + id + "ted_text", id + "ted_text", "Closed (on Sunday");
			assertTrue(saved.contains("Member saved") && saved.contains("webup-ted-history"));
			assertTrue(log("provider").contains("F(FBK;*EDTLET;SAV) 1(MB;QTXTSRC;CUSTOMERS) INPUT(Closed (on Sunday)"));
			// The query q plays the part of text typed into the library autocomplete.
			String narrowed = ajax(client, page, id + "ted_library", id + "ted_library_query", "q");
			assertTrue(narrowed.contains("QGPL") && !narrowed.contains("DEMOLIB"), "the libraries starting with what is typed");
			// Item selection sends the chosen value in three fields: the selected item, the
			// visible input and the hidden input.
			ajax(client, page, id + "ted_library", "javax.faces.behavior.event", "itemSelect", "javax.faces.partial.event", "itemSelect",
					id + "ted_library_itemSelect", "DEMOLIB", id + "ted_library_input", "DEMOLIB", id + "ted_library_hinput", "DEMOLIB");
			assertTrue(ajax(client, page, id + "ted_file", id + "ted_file_query", "").contains("SCP_SCH")
					&& log("provider").contains("F(TRE;*EDTLET;FIL) P(LIB(DEMOLIB) FIL())"), "the files of the library chosen");
			// execute lists the choose button and the three selectors, so their hidden values are
			// processed in the same request.
			String chosen = ajax(client, page, id + "ted_choose", "javax.faces.partial.execute", id + "ted_choose " + id + "ted_library " + id + "ted_file "
					+ id + "ted_member", id + "ted_library_hinput", "DEMOLIB", id + "ted_file_hinput", "QTXTSRC", id + "ted_member_hinput", "ORDERS");
			// The link's fun is URL-encoded, with a space as +: F(EDT;*EDTLET;LET)
			// 1(MB;QTXTSRC;ORDERS) becomes
			// F%28EDT%3B*EDTLET%3BLET%29+1%28MB%3BQTXTSRC%3BORDERS%29.
			assertTrue(chosen.contains("fun=F%28EDT%3B*EDTLET%3BLET%29+1%28MB%3BQTXTSRC%3BORDERS%29\">Open ORDERS"), "the member chosen");
			HtmlPage dev = devMode(client);
			// Through the terminal the editor level is set to 20, and the answer names the setter
			// setEditorUsrlvl.
			assertTrue(term(client, dev, "conf set getEditorUsrlvl=20").contains("setEditorUsrlvl = 20"));
			String readOnly = html(open(client, "F(EDT;*EDTLET;LET) 1(MB;QTXTSRC;CUSTOMERS)"));
			// Set back to 0 before the check below, so the raised level does not remain even if
			// the check fails.
			term(client, dev, "conf set getEditorUsrlvl=0");
			assertTrue(readOnly.contains("readonly=\"readonly\"") && !readOnly.contains("ted_save"), "the user's level 10 is below 20");
			// Clicking the debug element returns the debug view of the screen.
			HtmlPage screen = open(client, "F(EXD;DEMO;) 2(MB;SCP_SCH;DEMO) 4(;;MAIN)").getHtmlElementById("webup:debug").click();
			String dialog = first("PrimeFaces.cw\\(\"Dialog\",\"script_[^\"]+\",\\{id:\"([^\"]+)\"", html(screen));
			// _contentLoad true asks the dialog to load its content, and only the dialog is
			// rendered.
			String script = ajax(client, screen, dialog, "javax.faces.partial.render", dialog, dialog + "_contentLoad", "true");
			assertTrue(script.contains("Section LEFT 60%: CUSTOMERS") && log("provider").contains("F(HTM;SCRIPT_TO_EDT;) 1(;;DEMO) 2(;;::I.SCH) 3(;;MAIN)"), script);
			// Two ids to render, separated by a space.
			String editor = ajax(client, screen, first("id=\"([^\"]+)\" name=\"[^\"]+\" class=\"[^\"]*webup-script-edit", script), "javax.faces.partial.render", "webup sliderForm");
			assertTrue(editor.contains("showSliderPanel('right'") && editor.contains("Customers screen: shows the customers"), "the screen's script in the editor");
			assertTrue(html(open(client, "F(CDE;DEMO_CDE;)")).matches("(?s).*<code>&lt;Scheda Title1=(&quot;|\")Customers.*"), "the code editor's text");
		}
	}

	@Test
	void j37AGuardedFunRunsOnlyWhenConfirmedOrWithARowChosenAndAnOauthOneGoesToTheProxy() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage label = open(client, "F(LAB;DEMO_LAB;)");
			// All label object links in page order; index 1 is the guarded one and index 2 the
			// OAuth one.
			List<String> ids = new ArrayList<>();
			Matcher m = Pattern.compile("<a id=\"([^\"]+)\"[^>]*webup-label-object").matcher(html(label));
			while (m.find()) {
				ids.add(m.group(1));
			}
			// A guarded object first shows the confirm dialog instead of running.
			String asked = ajax(client, label, ids.get(1));
			assertTrue(asked.contains("PF('sgFunDlg').show()") && !asked.contains("Contacts"), "asked, not run");
			assertTrue(ajax(client, label, "sgFunForm:confirm", "javax.faces.partial.render", "webup").contains("Contacts"), "run once confirmed");
			// On a freshly opened page, the ajax answer for the third link is a partial-response
			// redirect, whose url attribute is read.
			String hop = first("<redirect url=\"([^\"]+)\"", ajax(client, open(client, "F(LAB;DEMO_LAB;)"), ids.get(2)));
			assertTrue(hop.startsWith(oauth + "/sheets?userId=demo&onSuccessUri=" + URLEncoder.encode(base, "UTF-8")));
			assertTrue(html(client.getPage(hop)).contains("Sign in (stand-in)"));
			HtmlPage boxes = open(client, "F(EXD;DEMO_TABLES;)");
			// The Ship button is found by its label text.
			String ship = first("<button id=\"([^\"]+)\"[^>]*><span[^>]*>Ship<", html(boxes));
			// With no row chosen, the dialog shows and no SHIP line reaches the provider log.
			assertTrue(ajax(client, boxes, ship).contains("PF('sgFunDlg').show()") && !log("provider").contains("DEMO_TABLES;SHIP"), "no box chosen");
			// Clicking a box-select link chooses a row, after which Ship runs without the dialog.
			ajax(client, boxes, first("<a id=\"([^\"]+)\"[^>]*box-select", html(boxes)));
			assertFalse(ajax(client, boxes, ship).contains("PF('sgFunDlg').show()"), "a box chosen");
			assertTrue(log("provider").contains("F(FBK;DEMO_TABLES;SHIP) 1(OR;ORD;1001)"));
		}
	}

	@Test
	void j38OneFileDownloadsAtOnceAndSeveralAsAZip() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			HtmlPage page = devMode(client);
			// After one dw line the terminal answer calls downloadSingleFile(); after a second,
			// the overlay is shown instead.
			assertTrue(term(client, page, "dw \"demo.pdf\"").contains("downloadSingleFile();"));
			// The URL passed to window.open comes JSON-escaped inside the script, so escaped
			// slashes \/ are turned back into /.
			String link = first("window.open\\('([^']+)'", ajax(client, page, "downloadhOPForm:single")).replace("\\/", "/");
			assertEquals("application/pdf", client.getPage(link).getWebResponse().getContentType());
			term(client, page, "dw \"order-1.txt\"");
			assertTrue(term(client, page, "dw \"order-2.txt\"").contains("PF('downOverlay').show()"));
			String zip = first("window.open\\('([^']+)'", ajax(client, page, "downloadhOPForm:zip")).replace("\\/", "/");
			List<String> entries = new ArrayList<>();
			// The zip link begins with the context path like the PDF iframe, so /webup is removed
			// from base.
			try (ZipInputStream in = new ZipInputStream(client.getPage(base.replace("/webup", "") + zip).getWebResponse().getContentAsStream())) {
				// Each entry is read whole and trimmed, so the order and content of the entries
				// are compared as one string.
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					entries.add(e.getName() + ":" + new String(in.readAllBytes(), UTF_8).trim());
				}
			}
			assertEquals("[order-1.txt:Order 1: 2 boxes of nails., order-2.txt:Order 2: 5 hammers.]", entries.toString());
		}
	}
}
