/*
 * Integration tests run with HtmlUnit against a running webup server. They open the chart demo
 * screen by its FUN and check that the page holds the script of each chart kind, the gauge, the
 * Gantt chart, the timelines and the planner. They then post the ajax requests the page's scripts
 * would send, and check the provider log for the dynamism each request runs. A Screen keeps one
 * page and its latest view state, so the requests of a test follow on from each other in one JSF
 * view.
 */
package com.telbetix.comp.graph;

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
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** J29: charts, gauge, Gantt chart, timelines and planner from their FUNs; clicks and changes run their dynamisms. */
class ChartsIT {

	/** A page of the main view and the requests made on it, as its scripts would make them. */
	static class Screen {
		final WebClient client;
		final HtmlPage page;
		final String html;
		/**
		 * Replaced by the view state of each ajax answer, so every request posts the one the
		 * server sent last.
		 */
		String viewState;

		Screen(WebClient client, String fun) throws Exception {
			this.client = client;
			page = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode(fun, "UTF-8"));
			html = page.getWebResponse().getContentAsString();
			// Taken from the first element named javax.faces.ViewState in the loaded page.
			viewState = page.getElementsByName("javax.faces.ViewState").get(0).getAttribute("value");
		}

		/** Sends an ajax request from that component (an itemSelect, or a remote command) with the parameters (name, value, ...). */
		String ajax(String id, String event, String... params) throws Exception {
			// Posts to the action of the form named webup, resolved against the page's URL. The
			// Faces-Request header marks the request as a partial ajax request.
			WebRequest r = new WebRequest(new URL(page.getUrl(), page.getFormByName("webup").getActionAttribute()), HttpMethod.POST);
			r.setAdditionalHeader("Faces-Request", "partial/ajax");
			List<NameValuePair> p = new ArrayList<>(Arrays.asList(new NameValuePair("webup", "webup"), new NameValuePair("javax.faces.partial.ajax", "true"),
					new NameValuePair("javax.faces.source", id), new NameValuePair("javax.faces.partial.execute", id),
					new NameValuePair("javax.faces.partial.render", "webup"), new NameValuePair("javax.faces.ViewState", viewState)));
			// Without an event, the source id is sent with itself as its value, which invokes a
			// remote command. With an event, javax.faces.behavior.event names it, as for an
			// itemSelect.
			p.add(event == null ? new NameValuePair(id, id) : new NameValuePair("javax.faces.behavior.event", event));
			// Params are read as name, value pairs, so "key", "ORDERS" adds key=ORDERS. An odd
			// count makes params[i + 1] fall outside the array and throw.
			for (int i = 0; i < params.length; i += 2) {
				p.add(new NameValuePair(params[i], params[i + 1]));
			}
			r.setRequestParameters(p);
			String answer = client.getPage(r).getWebResponse().getContentAsString();
			// The new view state is the CDATA text after ViewState:0"> in the partial answer. When
			// it is not found, the old one is kept.
			Matcher m = Pattern.compile("ViewState:0\"><!\\[CDATA\\[([^\\]]+)").matcher(answer);
			viewState = m.find() ? m.group(1) : viewState;
			return answer;
		}

		/** The id of the component of the script that names it (a remote command, a chart widget). */
		String id(String name) {
			// Matches the name, then the shortest run without a double quote up to s:" or id:",
			// and takes the quoted value. For "chart_SALES" it takes the id in the ,{id:"..." that
			// follows. A missing name fails the test with the name as its message.
			Matcher m = Pattern.compile(Pattern.quote(name) + "[^\"]*?(?:s|id):\"([^\"]+)\"").matcher(html);
			assertTrue(m.find(), name);
			return m.group(1);
		}
	}

	/**
	 * Reads the whole log each time, so a contains check also matches lines written by earlier
	 * requests of the run.
	 */
	static String providerLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
	}

	@Test
	void j29ChartsOfEachKindAndAClickRunsTheDynamism() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			Screen s = new Screen(client, "F(EXD;DEMO_CHA;)");
			// Each entry is a regular expression appended to PrimeFaces.cw("Chart","chart_. It
			// names a widget, allows any id and requires its type. EMPTY must also carry the data
			// [[]].
			for (String chart : Arrays.asList("SALES\",\\{id:\"[^\"]*\",type:\"bar\"", "DETAIL\",\\{id:\"[^\"]*\",type:\"pie\"",
					"LINES\",\\{id:\"[^\"]*\",type:\"line\"", "BUBBLES\",\\{id:\"[^\"]*\",type:\"bubble\"", "CANDLES\",\\{id:\"[^\"]*\",type:\"ohlc\"",
					"EMPTY\",\\{id:\"[^\"]*\",type:\"bar\",data:\\[\\[\\]\\]")) {
				assertTrue(Pattern.compile("PrimeFaces.cw\\(\"Chart\",\"chart_" + chart).matcher(s.html).find(), chart);
			}
			assertTrue(s.html.contains("$.jqplot('gau_LOAD', [[72]]") && s.html.contains("drawGantt('gnt_PLAN', [{\"id\":\"1\",\"label\":\"Design\""));
			assertTrue(s.html.contains("PrimeFaces.cw(\"Timeline\"") && s.html.contains("Sent the offer"), "timeline and activity timeline");

			// itemIndex 1 of series 0 is the second bar. The log must then show FEB as the object
			// passed to the target.
			s.ajax(s.id("\"chart_SALES\""), "itemSelect", "itemIndex", "1", "seriesIndex", "0");
			assertTrue(providerLog().contains("F(EXA;DEMO_CHA;DET) 1(;;FEB)"), "the click's dynamism loads its target with the bar's month");
		}
	}

	@Test
	void j29PlannerDatesPhasesAndViewStateAndTheWebComponentChart() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			Screen s = new Screen(client, "F(EXD;DEMO_CHA;)");
			// The event is null, so the planner's task command is invoked with the row and its new
			// dates. The answer must show the end date as typed, and the log as 20240210.
			String changed = s.ajax(s.id("pln_ORDERS_task ="), null, "key", "ORDERS", "taskRowId", "2", "startDate", "2024-01-10", "endDate", "2024-02-10");
			assertTrue(changed.contains("value=\"2024-02-10\""), "the task's new end date");
			assertTrue(providerLog().contains("F(EXA;DEMO_CHA;DET) 1(;;ORD2) P(END(20240210))"), "the change dynamism with the new date");
			assertTrue(s.ajax(s.id("pln_ORDERS_click ="), null, "key", "ORDERS", "taskRowId", "2", "id", "2").contains("WELD"), "the task's phases");
			s.ajax(s.id("pln_ORDERS_phaseClick ="), null, "key", "ORDERS", "taskRowId", "2", "phaseRowId", "2");
			assertTrue(providerLog().contains("F(EXA;DEMO_CHA;DET) 1(;;WELD)"), "a phase's click dynamism with the phase's cells");
			// Sets the view mode to week. The answer of a later click must show week selected, so
			// the state is kept between requests.
			s.ajax(s.id("pln_ORDERS_state ="), null, "key", "ORDERS", "state", "{\"viewMode\":\"week\"}");
			assertTrue(s.ajax(s.id("pln_ORDERS_click ="), null, "key", "ORDERS", "taskRowId", "1", "id", "1").contains("<option value=\"week\" selected=\"selected\">"));

			// A second Screen on the same client and session, with its own page and view state.
			Screen web = new Screen(client, "F(EXD;DEMO_ECHA;)");
			assertTrue(web.html.contains("<kup-echart id=\"kup-WEBSALES\" data-key=\"WEBSALES\" data-json=\"{&quot;data&quot;:{&quot;columns&quot;:"));
			// rowId 3 and column SOUTH must reach the log as the third row's month, MAR, with
			// SERIE(SOUTH).
			web.ajax(web.id("kupEChartClicked ="), null, "key", "WEBSALES", "rowId", "3", "columnId", "SOUTH");
			assertTrue(providerLog().contains("F(EXA;DEMO_CHA;DET) 1(;;MAR) P(SERIE(SOUTH))"), "the web component's click on the third row");
		}
	}
}
