package com.telbetix.connection.loocupserver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The answer of the provider server to one call: its kind, its body and how long it took.
 */
public class ProviderResponse {

	public enum ProviderResponseType {
		OK, ERROR, CHANGE_PASSWORD_EXCEPTION
	}

	private final ProviderResponseType type;

	private final int status;

	private final byte[] body;

	/**
	 * Boxed from the constructor's long, so it is never null here.
	 */
	private final Long elapsedTime;

	public ProviderResponse(ProviderResponseType type, int status, byte[] body, long elapsedTime) {
		this.type = type;
		this.status = status;
		this.body = body;
		this.elapsedTime = elapsedTime;
	}

	public ProviderResponseType getType() {
		return type;
	}

	/** The HTTP status. */
	public int getStatus() {
		return status;
	}

	public InputStream getInputStream() {
		// Each call gives a new stream over the same bytes, so the body can be read more than
		// once.
		return new ByteArrayInputStream(body);
	}

	public String getText() {
		// Always decoded as UTF-8, whatever the session's charset.
		return new String(body, StandardCharsets.UTF_8);
	}

	/** Milliseconds from the call to the whole answer. */
	public Long getElapsedTime() {
		return elapsedTime;
	}
}
