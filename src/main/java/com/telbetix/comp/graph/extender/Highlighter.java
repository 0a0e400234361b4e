/*
 * Holds the highlighter show flag under "highlighter." and renders it as one configuration line.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Highlighter extends ExtenderObject {
	private static final String HIGHLIGHTER_PREFIX = "highlighter.";

	private Optional<Boolean> show;

	public Highlighter(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		// Starts as false rather than empty, so a fresh Extender writes "this.cfg.highlighter.show
		// = false" until the flag is replaced with Optional.empty().
		this.show = Optional.ofNullable(Boolean.FALSE);
	}

	public Optional<Boolean> getShow() {
		return show;
	}

	public void setShow(Optional<Boolean> show) {
		this.show = show;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		this.getShow().ifPresent(sh -> props.add(this.getPrefix() + "show = " + sh.booleanValue()));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return HIGHLIGHTER_PREFIX;
	}

}
