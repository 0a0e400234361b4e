package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.monitor.FunRankingReportBuilder;
import com.telbetix.monitor.TracesElabReportBuilder;
import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.table.TelbetixTable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6, J21: the session monitor and the developer terminal on the started war, with the provider stand-in. */
class DevToolsIT {

	static final Path HOME = Paths.get("target/it/devtools");

	static String base;

	/** A war whose only login module monitors its sessions, with a dev-mode password and a theme. */
	@BeforeAll
	static void start() throws Exception {
		base = Servers.start("devtools", "loginMode=mon\ndevModePassword=devpw\nerpB2b.theme=oceanTheme.css\n");
		Files.write(HOME.resolve("etc/webup/webup/login/mon.properties"), ("type=DIRECT\ntitle=Monitored\nsessionMonitorEnabled=true\n"
				+ "telbetixProvider=" + Servers.provider() + "\nsystem=LOCAL\n").getBytes(StandardCharsets.UTF_8));
	}

	static HtmlPage open(WebClient client, String query) throws Exception {
		return client.getPage(base + "/protected/web/webup.jsf" + query);
	}

	@Test
	void j6TheRequestsOfAMonitoredSessionAreNumberedKeptAndReported() throws Exception {
		Path folder = Files.createDirectories(HOME.resolve("var/webup/webup/monitor"));
		for (Path old : Files.list(folder).collect(Collectors.toList())) {
			Files.delete(old);
		}
		try (WebClient client = Servers.loggedIn(base)) {
			open(client, "?fun=" + URLEncoder.encode("F(EXB;DEMO_TAB;LIS)", "UTF-8"));
		}
		List<Path> files = Files.list(folder).collect(Collectors.toList());
		assertEquals(1, files.size());
		List<Trace> traces = Files.readAllLines(files.get(0)).stream().map(Trace::fromLine).collect(Collectors.toList());
		List<Trace> requests = traces.stream().filter(t -> "TOTALREQ".equals(t.getFragment())).collect(Collectors.toList());
		for (int i = 0; i < requests.size(); i++) {
			assertEquals(i + 1, requests.get(i).getRequestNumber().intValue(), "each request numbered in turn");
		}
		long funTime = traces.stream().filter(t -> "TOTALFUN".equals(t.getFragment())).mapToLong(Trace::getDuration).sum();
		TelbetixTable elab = TracesElabReportBuilder.build(traces, "x");
		assertEquals(String.valueOf(funTime), cell(elab, elab.getRowCount() - 5, "FUN_DURATION_WEBUP"), "the total of the FUNs' times");
		TelbetixTable ranking = FunRankingReportBuilder.build(traces, "x");
		assertTrue(ranking.getRows().stream().anyMatch(r -> r.get("DETAILS").getTelbetixObject().getCodice().equals("F(EXB;DEMO_TAB;LIS)")));
	}

	static String cell(TelbetixTable table, int row, String column) {
		return table.getRows().get(row).get(column).getTelbetixObject().getCodice();
	}

	@Test
	void j18TheThemeOfTheRequestElseOfTheConfiguration() throws Exception {
		try (WebClient client = Servers.loggedIn(base)) {
			assertTrue(open(client, "?theme=dark").asXml().contains("darkTheme.css"));
			assertTrue(open(client, "?theme=nosuch").asXml().contains("oceanTheme.css"));
		}
	}
}
