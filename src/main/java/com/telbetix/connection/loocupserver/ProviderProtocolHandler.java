package com.telbetix.connection.loocupserver;

/**
 * The protocols a login module can speak with its provider server (its property "protocol"):
 * the provider's own, and the open provider's. They differ in how a password is changed, in the
 * prefix that marks the open provider's variables in its answers (the provider's own has none) and
 * in the FUN sent when a browser tab closes.
 */
public enum ProviderProtocolHandler {

	/**
	 * The prefix is empty for the provider's own protocol and "$" for the open one.
	 */
	TELBETIX(""), OPEN("$");

	private final String protocolVariablePrefix;

	ProviderProtocolHandler(String protocolVariablePrefix) {
		this.protocolVariablePrefix = protocolVariablePrefix;
	}

	/** The handler of a protocol name; the provider's own protocol when none is named. */
	public static ProviderProtocolHandler of(String protocol) {
		// The match ignores case, so "OPEN" and "Open" give OPEN. Null, empty or any other name
		// gives TELBETIX.
		return "open".equalsIgnoreCase(protocol) ? OPEN : TELBETIX;
	}

	public static boolean isTelbetixProvider(String protocol) {
		return of(protocol) == TELBETIX;
	}

	public boolean isOpenProvider() {
		return this == OPEN;
	}

	public String getProtocolVariablePrefix() {
		return protocolVariablePrefix;
	}
}
