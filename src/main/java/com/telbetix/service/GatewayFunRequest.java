package com.telbetix.service;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;

/**
 * One FUN sent through the gateway, with its timing.
 */
public class GatewayFunRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fun;

	private final Instant start;

	/**
	 * Stays null until end() is called, so the duration runs to now until then.
	 */
	private Instant end;

	public GatewayFunRequest(String fun) {
		this.fun = fun;
		// The start is taken when the object is made, so it must be made just before the FUN is
		// sent.
		this.start = Instant.now();
	}

	public String getFun() {
		return fun;
	}

	public Instant getStart() {
		return start;
	}

	public void end() {
		// Calling end again moves the end to the later time.
		end = Instant.now();
	}

	/** From the start to the end; to now while it runs. */
	public Duration calculateDuration() {
		return Duration.between(start, end == null ? Instant.now() : end);
	}
}
