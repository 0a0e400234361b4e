/*
 * Tests SessionMonitor with its private fields set by reflection, a temporary folder for its
 * store, and proxy requests for session S1. FUNs are appended to the live list of FunCalledStats
 * between calls to trace(). Each request's traces then hold its total time and the FUNs added
 * since the previous trace. The test then reads the traces by session and for all sessions, and
 * clears the store.
 */
package com.telbetix.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.connection.loocupserver.FunRequest;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.notifications.FunCalledStats;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: which FUNs each request's traces hold, and the store of the traces. */
class SessionMonitorTest {

	/**
	 * Both proxies answer only getSession, getRequestURI and getId, and return null for every
	 * other method.
	 */
	static HttpServletRequest request(String uri) {
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> "getId".equals(m.getName()) ? "S1" : null);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getSession".equals(m.getName()) ? session : "getRequestURI".equals(m.getName()) ? uri : null);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * would throw NoSuchFieldException.
	 */
	static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void eachRequestKeepsItsTimeAndTheFunsSentSinceThePreviousOne(@TempDir Path var) throws Exception {
		SessionMonitor monitor = new SessionMonitor();
		FunCalledStats stats = new FunCalledStats();
		set(monitor, "rootVarPath", var.toString());
		set(monitor, "sessionManager", new SessionManager());
		set(monitor, "funCalledStats", stats);
		// The list is kept and appended to later, so the test relies on the monitor reading this
		// same list.
		List<FunRequest> funs = stats.getListOfFunCalled();
		// This call is added before monitoring is switched on, and no trace is expected for it.
		funs.add(new FunRequest("F(A;B;BEFORE)", 5));
		monitor.setSessionMonitoring(true);
		Instant t = Instant.ofEpochMilli(1000);
		funs.add(new FunRequest("F(A;B;ONE)", 7));
		// Request 1 takes 20 ms and gets the FUN added before it as FUN number 1.
		monitor.trace(request("/webup/a"), monitor.incrementRequestNumber(), t, t.plusMillis(20));
		// No FUN was added since request 1, so request 2 has only its TOTALREQ trace.
		monitor.trace(request("/webup/b"), monitor.incrementRequestNumber(), t, t.plusMillis(3));
		funs.addAll(Arrays.asList(new FunRequest("F(A;B;TWO)", 1), new FunRequest("F(A;B;THREE)", 2)));
		// FUN numbers continue across requests, so request 3's two FUNs are numbered 2 and 3.
		monitor.trace(request("/webup/c"), monitor.incrementRequestNumber(), t, t.plusMillis(9));
		assertEquals(Arrays.asList("1 -1 TOTALREQ /webup/a 20", "1 1 TOTALFUN F(A;B;ONE) 7", "2 -1 TOTALREQ /webup/b 3", "3 -1 TOTALREQ /webup/c 9",
				"3 2 TOTALFUN F(A;B;TWO) 1", "3 3 TOTALFUN F(A;B;THREE) 2"),
				monitor.findTraces("S1").stream().map(r -> r.getRequestNumber() + " " + r.getFunNumber() + " " + r.getFragment() + " "
						+ r.getDetails() + " " + r.getDuration()).collect(Collectors.toList()));
		// "all" gives the traces of every session, here the same six.
		assertEquals(6, monitor.findTraces("all").size());
		assertEquals(Collections.singletonList("S1"), monitor.findAllMonitoredSessions());
		monitor.clearAllSessionsMonitorPersistence();
		assertTrue(monitor.findAllMonitoredSessions().isEmpty());
	}
}
