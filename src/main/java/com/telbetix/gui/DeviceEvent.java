package com.telbetix.gui;

import java.util.Map;

/**
 * Something for the device to do: speak a text, beep an error, vibrate, or beep to confirm; with
 * its parameters (text, frec, dur, sil).
 */
public class DeviceEvent {

	public enum Kind {
		SPEAKS, ERRORBEEP, VIBRATE, BEEP
	}

	private final Kind kind;

	private final Map<String, String> par;

	public DeviceEvent(Kind kind, Map<String, String> par) {
		this.kind = kind;
		// The map is kept, not copied, so later changes by the firer show through.
		this.par = par;
	}

	public Kind getKind() {
		return kind;
	}

	public Map<String, String> getPar() {
		return par;
	}
}
