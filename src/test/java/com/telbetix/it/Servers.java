package com.telbetix.it;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;

/**
 * Starts the war on Payara Micro, once per test run and per configuration, each with its own user
 * home on a free loopback port, and stops them when the tests end.
 */
public final class Servers {

	/**
	 * All run files (war homes, logs, provider data) live under target/it. StartIT and WidgetsIT
	 * build paths there by hand, so they must change with it.
	 */
	private static final Path ROOT = Paths.get("target", "it");

	/**
	 * Base URL per started name ("main", "provider", a configuration name or a stub name). An
	 * entry means that process was started in this run and is reused.
	 */
	private static final Map<String, String> STARTED = new HashMap<>();

	/** The server of the last test class that asked for its own configuration, stopped when another is asked for. */
	private static Process ownServer;

	/**
	 * The STARTED key of ownServer. It is removed when that server is stopped, so asking for that
	 * name again relaunches it.
	 */
	private static String ownName;

	private Servers() {
	}

	/**
	 * The base URL (ending in /webup) of the war started with the shipped configuration, its login
	 * module pointing at the provider stand-in.
	 */
	public static String webup() {
		// A null configuration writes no configuration.properties, so the war seeds its own. This
		// server is never recorded as ownServer, so start never stops it.
		return start("main", null);
	}

	/** The base URL of the provider stand-in, started on a copy of its data folder. */
	public static synchronized String provider() {
		if (!STARTED.containsKey("provider")) {
			try {
				Path data = ROOT.resolve("provider-data").toAbsolutePath();
				// Fresh copy each run: tests write FUN files into this copy at run time, and
				// stubs/provider/data is never touched.
				deleteTree(data);
				copyTree(Paths.get("stubs", "provider", "data"), data);
				int port = freePort();
				ProcessBuilder pb = new ProcessBuilder("java", "stubs/provider/Provider.java", "--port", String.valueOf(port),
						"--data", data.toString());
				pb.redirectErrorStream(true).redirectOutput(ROOT.resolve("provider.log").toFile());
				Process process = pb.start();
				// The only stop these processes get is the JVM's exit.
				Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
				String base = "http://127.0.0.1:" + port;
				// Any status other than 404 on /metadata counts as up.
				waitUntilUp(process, base + "/metadata", ROOT.resolve("provider.log"));
				STARTED.put("provider", base);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return STARTED.get("provider");
	}

	/**
	 * The base URL of a JDK-only stand-in (java source --port free-port args), started once a run;
	 * it is up when the probe path answers.
	 */
	public static synchronized String stub(String name, String source, String probe, String... args) {
		if (!STARTED.containsKey(name)) {
			try {
				int port = freePort();
				List<String> command = new ArrayList<>(Arrays.asList("java", source, "--port", String.valueOf(port)));
				command.addAll(Arrays.asList(args));
				Path log = ROOT.resolve(name + ".log");
				// A stub can be the first thing started in a run, and the log redirect needs the
				// folder to exist.
				Files.createDirectories(ROOT);
				Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
				Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
				String base = "http://127.0.0.1:" + port;
				waitUntilUp(process, base + probe, log);
				STARTED.put(name, base);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return STARTED.get(name);
	}

	/** The provider stand-in's data folder of this run. */
	public static Path providerData() {
		// Starts the provider first, so the folder exists and holds the copied data before callers
		// write into it.
		provider();
		return ROOT.resolve("provider-data").toAbsolutePath();
	}

	/**
	 * The base URL of a war started with its own configuration.properties, given as its text.
	 */
	public static synchronized String start(String name, String configuration) {
		if (!STARTED.containsKey(name)) {
			// At most one war with its own configuration runs beside "main". Asking for another
			// destroys the previous one, and "main" is never stopped here.
			if (configuration != null && ownServer != null) {
				ownServer.destroy();
				STARTED.remove(ownName);
			}
			STARTED.put(name, launch(name, configuration));
		}
		return STARTED.get(name);
	}

	private static String launch(String name, String configuration) {
		try {
			Path home = ROOT.resolve(name).toAbsolutePath();
			// The home is wiped, so a relaunched configuration loses anything a test wrote into it
			// earlier.
			deleteTree(home);
			// user.home is set to this home below, so the war reads its configuration from
			// <home>/etc/webup/webup.
			Path config = home.resolve(Paths.get("etc", "webup", "webup"));
			Files.createDirectories(config);
			if (configuration != null) {
				Files.write(config.resolve("configuration.properties"), configuration.getBytes(StandardCharsets.UTF_8));
			}
			Files.createDirectories(config.resolve("login"));
			String module = new String(Files.readAllBytes(Paths.get("src/main/resources/default_configuration/login/free_default.properties")),
					StandardCharsets.UTF_8);
			Files.write(config.resolve("login/free_default.properties"),
					module.replace("http://127.0.0.1:8090", provider()).getBytes(StandardCharsets.UTF_8));
			int port = freePort();
			// The system properties payara.jar and webup.war override the default paths. Each
			// instance gets its own port and root dir, and --nocluster keeps instances from
			// clustering.
			ProcessBuilder pb = new ProcessBuilder("java", "-Xmx1g", "-Duser.home=" + home, "-jar",
					System.getProperty("payara.jar", "target/payara-micro.jar"), "--nocluster", "--port", String.valueOf(port),
					"--rootdir", home.resolve("payara").toString(), "--deploy",
					System.getProperty("webup.war", "target/webup.war"));
			pb.redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile());
			Process process = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Recorded before the wait, so a war that fails to come up is still stopped when
			// another configuration is asked for.
			if (configuration != null) {
				ownServer = process;
				ownName = name;
			}
			String base = "http://127.0.0.1:" + port + "/webup";
			// Redirects are not followed and any non-404 counts, because in maintenance mode even
			// the health probe answers with a redirect.
			waitUntilUp(process, base + "/api/health/livez", home.resolve("server.log"));
			return base;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A browser (no JavaScript, redirects followed) logged in as demo on the war of that base URL. */
	public static WebClient loggedIn(String base) throws IOException {
		// An empty query opens the plain login page with no module restriction.
		return loggedIn(base, "");
	}

	/** The same, through the login page with that query (?mod=name: only that module). */
	public static WebClient loggedIn(String base, String query) throws IOException {
		WebClient client = new WebClient();
		client.getOptions().setJavaScriptEnabled(false);
		// Error statuses come back as pages so tests can assert on them.
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		HtmlForm form = ((HtmlPage) client.getPage(base + "/views/web/webuplogin.jsf" + query)).getFormByName("loginDirectForm");
		form.getInputByName("user").setValue("demo");
		form.getInputByName("password").setValue("demo");
		// The client keeps the session cookie. The returned page is not checked, so a failed login
		// shows up only in the test's later assertions.
		form.getButtonByName("loginDirectForm:login").click();
		return client;
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void waitUntilUp(Process process, String url, Path log) {
		// 240 s per process, polling every 500 ms.
		long end = System.currentTimeMillis() + 240_000;
		while (System.currentTimeMillis() < end) {
			// A process that has exited fails at once, naming its log, instead of waiting out the
			// budget.
			if (!process.isAlive()) {
				throw new IllegalStateException("server stopped, see " + log);
			}
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setInstanceFollowRedirects(false);
				// 404 means something is listening but the app or route is not there yet. A
				// refused connection lands in the catch.
				if (c.getResponseCode() != 404) {
					return;
				}
			} catch (IOException e) {
				// not listening yet
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and returns without throwing.
				Thread.currentThread().interrupt();
				return;
			}
		}
		throw new IllegalStateException("server not up in time, see " + log);
	}

	static void copyTree(Path from, Path to) throws IOException {
		// Files.walk lists a folder before its contents, so each folder is created before files
		// are copied into it.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path target = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(target);
			} else {
				// Files.copy refuses an existing target, which is why provider() deletes the
				// folder first.
				Files.copy(p, target);
			}
		}
	}

	static void deleteTree(Path path) throws IOException {
		if (Files.exists(path)) {
			// Reverse order puts children before their parents, so each folder is already empty
			// when it is deleted.
			Files.walk(path).sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}
}
