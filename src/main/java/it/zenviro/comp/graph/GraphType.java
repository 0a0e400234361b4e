package it.zenviro.comp.graph;

/**
 * The kinds of chart; UNK for a name the setup gives that is none of them.
 */
public enum GraphType {
	PIE, HBAR, VBAR, LINE, AREA, BUBBLE, OHLC, CANDLESTICK, UNK;

	/** The kind of that name (ignoring case); UNK when none. */
	public static GraphType of(String name) {
		for (GraphType t : values()) {
			// The name is trimmed first, and a null name throws NullPointerException.
			if (t.name().equalsIgnoreCase(name.trim())) {
				return t;
			}
		}
		return UNK;
	}
}
