package com.telbetix.event;

import it.zenviro.comp.svf.SVF;

/**
 * A file to save on the desktop shell's disk (the SVF component).
 */
public class SVFEvent {

	private final SVF svf;

	/**
	 * The SVF component is kept as given; null is not checked.
	 */
	public SVFEvent(SVF svf) {
		this.svf = svf;
	}

	public SVF getSVF() {
		return svf;
	}
}
