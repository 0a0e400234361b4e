package com.telbetix.webui;

/**
 * Whether the components' automatic dynamisms run ("select first"); when they don't, the keys
 * (each after a "|") of the components whose descendants still run them.
 */
public class SelFirstEvent {

	/**
	 * When true, the keys below have no effect.
	 */
	private final boolean enabled;

	/**
	 * Example: "|K1|K2" names the components K1 and K2.
	 */
	private final String idsToNotifyOnClose;

	public SelFirstEvent(boolean enabled, String idsToNotifyOnClose) {
		this.enabled = enabled;
		this.idsToNotifyOnClose = idsToNotifyOnClose;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getIdsToNotifyOnClose() {
		return idsToNotifyOnClose;
	}
}
