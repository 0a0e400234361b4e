package com.telbetix.monitor;

import com.telbetix.annotation.RootVarPath;
import com.telbetix.comp.event.Login;
import com.telbetix.comp.login.listener.LoginEvent;
import com.telbetix.connection.loocupserver.FunRequest;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.persistentmonitor.Trace;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.webui.notifications.FunCalledStats;

import it.zenviro.transformer.XmlElements;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The monitor of a session: numbers its requests and keeps, for each, the time of the whole request
 * and of each FUN it sent to the provider. The traces are kept in one file a session under
 * monitor/ in the var folder, so they outlive the session and a restart.
 */
@SessionScoped
public class SessionMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionMonitor.class);

	private static final String FOLDER = "monitor";

	private static final String EXTENSION = ".trc";

	@Inject
	@RootVarPath
	private String rootVarPath;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private FunCalledStats funCalledStats;

	/**
	 * Off for a new session.
	 */
	private boolean sessionMonitoring;

	/**
	 * Counts the session's requests; the first is 1.
	 */
	private long requestNumber;

	/**
	 * Numbers the FUNs across all of the session's requests, from 1.
	 */
	private long funNumber;

	/** How many of the session's FUNs (FunCalledStats) are already traced. */
	private int funsTraced;

	/**
	 * Null until the first trace; from then on it names the session's file.
	 */
	private String sessionId;

	public boolean isSessionMonitoring() {
		return sessionMonitoring;
	}

	/** Starts or stops the monitoring; the FUNs sent before it starts are not traced. */
	public void setSessionMonitoring(boolean sessionMonitoring) {
		this.sessionMonitoring = sessionMonitoring;
		// Starting and stopping alike mark every FUN sent so far as traced, so the next trace
		// takes only the FUNs sent after this call.
		funsTraced = funCalledStats.getListOfFunCalled().size();
	}

	/** A login through a module with sessionMonitorEnabled=true starts the monitoring of the session. */
	public void onLogin(@Observes @Login LoginEvent event) {
		LoginModule module = sessionManager.getLoginModule();
		if (module != null && module.isSessionMonitorEnabled()) {
			setSessionMonitoring(true);
		}
	}

	public synchronized Long incrementRequestNumber() {
		// Requests of one session may run at the same time; synchronized gives each its own
		// number.
		return ++requestNumber;
	}

	/**
	 * Keeps the request's time (TOTALREQ, its URI as details) and the time of each FUN sent to the
	 * provider since the last request (TOTALFUN, numbered through the session), all as seen from the
	 * web app.
	 */
	public synchronized void trace(HttpServletRequest request, Long requestNumber, Instant start, Instant end) {
		// Taken once, from the first traced request, so the file name stays the same for the whole
		// session.
		if (sessionId == null) {
			sessionId = request.getSession().getId();
		}
		// Before there is a provider session the connection code is "".
		String codConn = sessionManager.getLoocupSession() == null ? "" : sessionManager.getLoocupSession().getSessionCode();
		String webup = MonitorSource.WEBUP.name();
		List<Trace> traces = new ArrayList<>();
		// The request's own trace names no FUN, so it takes the FUN number that stands for none.
		traces.add(new Trace(codConn, requestNumber, MonitorConstants.NO_WEBUP_FUN_FUN_NUMBER, sessionId, "", webup,
				MonitorConstants.TOTAL_REQUEST_FRAGMENT, Date.from(start), Date.from(end), Duration.between(start, end).toMillis(),
				request.getRequestURI()));
		List<FunRequest> funs = funCalledStats.getListOfFunCalled();
		// Only the FUNs past funsTraced: with 5 traced and 8 in the list, indices 5 to 7. Math.min
		// keeps a list that got shorter from throwing; then nothing is taken.
		for (FunRequest fun : funs.subList(Math.min(funsTraced, funs.size()), funs.size())) {
			// The FUN's trace has no start or end time, only its elapsed time.
			traces.add(new Trace(codConn, requestNumber, ++funNumber, sessionId, "", webup, MonitorConstants.TOTAL_FUN_FRAGMENT, null,
					null, fun.getElapsedTime(), fun.getFun()));
		}
		funsTraced = funs.size();
		// Appended, so the file keeps every request's traces.
		store(traces);
	}

	/**
	 * Stops the monitoring of the session, before its logout, and adds to its traces the provider's
	 * own times of the FUNs sent on its provider session (source PROVIDER) and of the AS400 behind
	 * it (AS400), each after the web app's trace of the same FUN, which takes the provider's id of
	 * the FUN. The provider's times come in the order it answered: each goes with the next FUN of
	 * the same text.
	 */
	public void recoverProviderAndAs400Traces() {
		LoocupSession session = sessionManager.getLoocupSession();
		// Does nothing unless monitoring is on, a request has been traced and there is a provider
		// session.
		if (!sessionMonitoring || sessionId == null || session == null) {
			return;
		}
		// Stopped before asking the provider, so the monitoring ends even when the provider gives
		// no traces.
		setSessionMonitoring(false);
		List<Element> provider;
		try {
			ProviderResponse response = TelbetixProviderCall.traces(session);
			// When the provider fails, the kept traces stay as they were.
			if (response.getType() != ProviderResponseType.OK) {
				LOGGER.warn("The provider gave no traces: {}", TelbetixProviderCall.errorText(response));
				return;
			}
			provider = XmlElements.children(XmlElements.parse(response.getText()), "Trace");
		} catch (NoSuchAlgorithmException | IOException e) {
			LOGGER.error("Error asking the provider's traces", e);
			return;
		}
		List<Trace> traces = new ArrayList<>();
		int next = 0;
		for (Trace t : findTraces(sessionId)) {
			Element match = null;
			// Only the web app's FUN traces sent on this provider session look for a provider
			// trace; all the others are copied as they are.
			if (MonitorConstants.TOTAL_FUN_FRAGMENT.equals(t.getFragment()) && MonitorSource.WEBUP.name().equals(t.getSource())
					&& session.getSessionCode().equals(t.getCodConn())) {
				// The search starts after the last match, so the provider's traces are taken in
				// order and each once. With web A, B, A and provider A, A, B: the first A takes
				// provider 1, B takes 3, and the second A finds none and stays as it was.
				for (int i = next; i < provider.size() && match == null; i++) {
					// getAttribute gives "" for a missing attribute, so such a provider trace just
					// matches no FUN.
					if (provider.get(i).getAttribute("Fun").equals(t.getDetails())) {
						match = provider.get(i);
						next = i + 1;
					}
				}
			}
			if (match == null) {
				traces.add(t);
				continue;
			}
			String id = match.getAttribute("Id");
			// The matched trace gives way to two or three, WEBUP with its own time first, all
			// taking the provider's Id.
			traces.add(copy(t, id, MonitorSource.WEBUP, t.getDuration()));
			traces.add(copy(t, id, MonitorSource.PROVIDER, Long.valueOf(match.getAttribute("Provider"))));
			if (match.hasAttribute("As400")) {
				traces.add(copy(t, id, MonitorSource.AS400, Long.valueOf(match.getAttribute("As400"))));
			}
		}
		try {
			// The whole file is written again, not appended, so the added traces take their places
			// among the old ones.
			Files.write(Paths.get(rootVarPath, FOLDER, sessionId + EXTENSION), traces.stream().map(Trace::toLine).collect(Collectors.toList()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Error keeping the monitor traces", e);
		}
	}

	private static Trace copy(Trace t, String funId, MonitorSource source, Long duration) {
		return new Trace(t.getCodConn(), t.getRequestNumber(), t.getFunNumber(), t.getSessionId(), funId, source.name(), t.getFragment(),
				t.getStartTime(), t.getEndTime(), duration, t.getDetails());
	}

	public String getSessionId() {
		return sessionId;
	}

	/** The sessions that have traces kept. */
	public List<String> findAllMonitoredSessions() {
		try (Stream<Path> files = files()) {
			// A session's id is its file name without .trc; the list is in name order.
			return files.map(p -> p.getFileName().toString().replace(EXTENSION, "")).sorted().collect(Collectors.toList());
		}
	}

	/** The traces kept of the session, in the order taken; of all sessions for a key that starts with "all". */
	public List<Trace> findTraces(String session) {
		List<Trace> traces = new ArrayList<>();
		try (Stream<Path> files = files()) {
			// Sorted by path, so "all" reads the sessions in name order, and each file's lines in
			// the order they were written.
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				// session must not be null.
				if (session.startsWith(MonitorConstants.ALL_SESSIONS_PREFIX) || file.getFileName().toString().equals(session + EXTENSION)) {
					Files.readAllLines(file, StandardCharsets.UTF_8).forEach(line -> traces.add(Trace.fromLine(line)));
				}
			}
		} catch (IOException e) {
			LOGGER.error("Error reading the monitor traces", e);
		}
		return traces;
	}

	/** Deletes the traces of every session. */
	public void clearAllSessionsMonitorPersistence() {
		try (Stream<Path> files = files()) {
			// Stops at the first file that can't be deleted; the ones after it stay.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.delete(file);
			}
		} catch (IOException e) {
			LOGGER.error("Error deleting the monitor traces", e);
		}
	}

	private void store(List<Trace> traces) {
		try {
			// Makes the folder on the first trace and leaves it alone when it exists.
			Path folder = Files.createDirectories(Paths.get(rootVarPath, FOLDER));
			// CREATE and APPEND: the first trace makes the file and each one after adds its lines.
			Files.write(folder.resolve(sessionId + EXTENSION), traces.stream().map(Trace::toLine).collect(Collectors.toList()),
					StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			LOGGER.error("Error keeping the monitor traces", e);
		}
	}

	private Stream<Path> files() {
		Path folder = Paths.get(rootVarPath, FOLDER);
		try {
			// Only .trc files; without the folder there are no sessions and no traces. Callers
			// must close the stream that Files.list opens.
			return Files.isDirectory(folder) ? Files.list(folder).filter(p -> p.toString().endsWith(EXTENSION)) : Stream.empty();
		} catch (IOException e) {
			LOGGER.error("Error listing the monitor traces", e);
			return Stream.empty();
		}
	}
}
