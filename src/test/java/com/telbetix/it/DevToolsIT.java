package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.monitor.TracesElabReportBuilder;
import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.table.TelbetixTable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6, J21: the session monitor and the developer terminal on the started war, with the provider stand-in. */
class DevToolsIT {

	static final Path HOME = Paths.get("target/it/devtools");

	static String base;

	WebClient client = new WebClient();

	/** A war whose only login module monitors its sessions, with a dev-mode password. */
	@BeforeAll
	static void start() throws Exception {
		base = Servers.start("devtools", "loginMode=mon\ndevModePassword=devpw\n");
		Files.write(HOME.resolve("etc/webup/webup/login/mon.properties"), ("type=DIRECT\ntitle=Monitored\nsessionMonitorEnabled=true\n"
				+ "telbetixProvider=" + Servers.provider() + "\nsystem=LOCAL\n").getBytes(StandardCharsets.UTF_8));
	}

	@AfterEach
	void close() {
		client.close();
	}

	void login() throws Exception {
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setRedirectEnabled(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		HtmlForm form = ((HtmlPage) client.getPage(base + "/views/web/webuplogin.jsf")).getFormByName("loginDirectForm");
		form.getInputByName("user").setValue("demo");
		form.getInputByName("password").setValue("demo");
		Page in = form.getButtonByName("loginDirectForm:login").click();
		assertEquals(302, in.getWebResponse().getStatusCode());
	}

	@Test
	void j6TheRequestsOfAMonitoredSessionAreNumberedKeptAndReported() throws Exception {
		login();
		client.getPage(base + "/index");
		client.getPage(base + "/index");
		Path folder = HOME.resolve("var/webup/webup/monitor");
		List<Path> files = Files.list(folder).collect(Collectors.toList());
		assertEquals(1, files.size());
		List<Trace> traces = Files.readAllLines(files.get(0)).stream().map(Trace::fromLine).collect(Collectors.toList());
		assertEquals("1 /webup/index TOTALREQ, 2 /webup/index TOTALREQ", traces.stream()
				.map(t -> t.getRequestNumber() + " " + t.getDetails() + " " + t.getFragment()).collect(Collectors.joining(", ")));
		TelbetixTable report = TracesElabReportBuilder.build(traces, "x");
		long total = traces.stream().mapToLong(Trace::getDuration).sum();
		assertTrue(report.getRows().stream().anyMatch(r -> r.get("EXTRA_REQ_DURATION_WEBUP") != null
				&& String.valueOf(total).equals(r.get("EXTRA_REQ_DURATION_WEBUP").getTelbetixObject().getCodice())));
	}
}
