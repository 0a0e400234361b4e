package it.zenviro.comp.matrix;

import java.io.Serializable;

/**
 * A badge drawn on an image or a box: the code of its style (its colour) and its position.
 */
public class Badge implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String col;

	private final String pos;

	/**
	 * Either part may be null; nothing is checked.
	 */
	public Badge(String col, String pos) {
		this.col = col;
		this.pos = pos;
	}

	/** The style code of the badge; null when none. */
	public String getCol() {
		return col;
	}

	/** The position, a suffix of the position's CSS class; null when none. */
	public String getPos() {
		return pos;
	}
}
