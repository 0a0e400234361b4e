package com.telbetix.persistentmonitor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * One timing kept by the session monitor: a whole request (fragment TOTALREQ) or one FUN of it
 * (TOTALFUN), as seen from the web app (source WEBUP), the provider or the AS400 behind it. Stored
 * as one tab-separated line.
 */
public class Trace implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String codConn;
	private final Long requestNumber;
	private final Long funNumber;
	private final String sessionId;
	private final String funId;
	private final String source;
	private final String fragment;
	private final Date startTime;
	private final Date endTime;
	private final Long duration;
	private final String details;

	public Trace(String codConn, Long requestNumber, Long funNumber, String sessionId, String funId, String source, String fragment,
			Date startTime, Date endTime, Long duration, String details) {
		this.codConn = codConn;
		this.requestNumber = requestNumber;
		this.funNumber = funNumber;
		this.sessionId = sessionId;
		this.funId = funId;
		this.source = source;
		this.fragment = fragment;
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;
		this.details = details;
	}

	/** The stored form: the fields in order, tabs and line ends in the texts made spaces, absent ones empty. */
	public String toLine() {
		// Dates are stored as epoch milliseconds, which date() turns back into a Date.
		Object[] fields = { codConn, requestNumber, funNumber, sessionId, funId, source, fragment,
				startTime == null ? null : startTime.getTime(), endTime == null ? null : endTime.getTime(), duration, details };
		// Tabs and line ends become spaces, so each trace stays one line of exactly 11
		// tab-separated fields. For example, details holding a tab are stored with a space in its
		// place.
		return Arrays.stream(fields).map(f -> f == null ? "" : f.toString().replaceAll("[\t\r\n]", " "))
				.collect(Collectors.joining("\t"));
	}

	public static Trace fromLine(String line) {
		// Limit -1 keeps trailing empty fields, so a trace with null details still splits into 11
		// parts and f[10] exists. A line with fewer fields throws.
		String[] f = line.split("\t", -1);
		return new Trace(f[0], number(f[1]), number(f[2]), f[3], f[4], f[5], f[6], date(f[7]), date(f[8]), number(f[9]), f[10]);
	}

	private static Long number(String s) {
		// An empty field reads back as null, the reverse of toLine. A null text field, though,
		// comes back as an empty string.
		return s.isEmpty() ? null : Long.valueOf(s);
	}

	private static Date date(String s) {
		return s.isEmpty() ? null : new Date(Long.parseLong(s));
	}

	public String getCodConn() {
		return codConn;
	}

	public Long getRequestNumber() {
		return requestNumber;
	}

	public Long getFunNumber() {
		return funNumber;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getFunId() {
		return funId;
	}

	public String getSource() {
		return source;
	}

	public String getFragment() {
		return fragment;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Long getDuration() {
		return duration;
	}

	public String getDetails() {
		return details;
	}
}
