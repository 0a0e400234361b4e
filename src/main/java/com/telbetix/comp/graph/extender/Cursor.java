/*
 * Holds an optional cursor show flag and renders it as a configuration line under "cursor.". By
 * default it writes nothing.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Cursor extends ExtenderObject {

	private static final String CURSOR_PREFIX = "cursor.";

	private Optional<Boolean> show;

	public Cursor(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		this.show = Optional.ofNullable(null);
	}

	public Optional<Boolean> getShow() {
		return this.show;
	}

	public void setShow(Optional<Boolean> show) {
		this.show = show;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// With show set to Optional.of(true) and a "this.cfg." parent, the line is
		// "this.cfg.cursor.show = true".
		this.getShow().ifPresent(sh -> props.add(this.getPrefix() + "show = " + sh.booleanValue()));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return CURSOR_PREFIX;
	}

}
