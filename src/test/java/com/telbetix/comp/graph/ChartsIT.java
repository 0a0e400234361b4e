package com.telbetix.comp.graph;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.it.Servers;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** J29: the demo screen's charts, gauge, Gantt chart and timelines from their FUNs; a click on a bar runs its dynamism. */
class ChartsIT {

	@Test
	void j29ChartsOfEachKindAndAClickRunsTheDynamism() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			HtmlPage page = client.getPage(Servers.webup() + "/protected/web/webup.jsf?fun=" + URLEncoder.encode("F(EXD;DEMO_CHA;)", "UTF-8"));
			String html = page.getWebResponse().getContentAsString();
			for (String chart : Arrays.asList("SALES\",\\{id:\"[^\"]*\",type:\"bar\"", "DETAIL\",\\{id:\"[^\"]*\",type:\"pie\"",
					"LINES\",\\{id:\"[^\"]*\",type:\"line\"", "BUBBLES\",\\{id:\"[^\"]*\",type:\"bubble\"", "CANDLES\",\\{id:\"[^\"]*\",type:\"ohlc\"",
					"EMPTY\",\\{id:\"[^\"]*\",type:\"bar\",data:\\[\\[\\]\\]")) {
				assertTrue(Pattern.compile("PrimeFaces.cw\\(\"Chart\",\"chart_" + chart).matcher(html).find(), chart);
			}
			assertTrue(html.contains("$.jqplot('gau_LOAD', [[72]]") && html.contains("drawGantt('gnt_PLAN', [{\"id\":\"1\",\"label\":\"Design\""));
			assertTrue(html.contains("PrimeFaces.cw(\"Timeline\"") && html.contains("Sent the offer"), "timeline and activity timeline");

			Matcher sales = Pattern.compile("chart_SALES\",\\{id:\"([^\"]+)\"").matcher(html);
			assertTrue(sales.find());
			String id = sales.group(1);
			WebRequest click = new WebRequest(new URL(page.getUrl(), page.getFormByName("webup").getActionAttribute()), HttpMethod.POST);
			click.setAdditionalHeader("Faces-Request", "partial/ajax");
			click.setRequestParameters(Arrays.asList(new NameValuePair("webup", "webup"), new NameValuePair("javax.faces.partial.ajax", "true"),
					new NameValuePair("javax.faces.source", id), new NameValuePair("javax.faces.partial.execute", id),
					new NameValuePair("javax.faces.partial.render", "webup"), new NameValuePair("javax.faces.behavior.event", "itemSelect"),
					new NameValuePair("javax.faces.partial.event", "itemSelect"), new NameValuePair("itemIndex", "1"),
					new NameValuePair("seriesIndex", "0"),
					new NameValuePair("javax.faces.ViewState", page.getElementsByName("javax.faces.ViewState").get(0).getAttribute("value"))));
			client.getPage(click);
			String log = new String(Files.readAllBytes(Paths.get("target/it/provider.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("F(EXA;DEMO_CHA;DET) 1(;;FEB)"), "the click's dynamism loads its target with the bar's month");
		}
	}
}
