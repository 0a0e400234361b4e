/*
 * Holds an optional axes-default minimum and renders it as one configuration line under
 * "axesDefaults.".
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AxesDefaults extends ExtenderObject {

	private static final String AXESDEFAULTS_PREFIX = "axesDefaults.";

	private Optional<String> min;

	public AxesDefaults(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		this.min = Optional.ofNullable(null);
	}

	public Optional<String> getMin() {
		return this.min;
	}

	public void setMin(Optional<String> min) {
		this.min = min;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// The value is written unquoted, so min "0" gives "this.cfg.axesDefaults.min = 0". An
		// empty Optional writes nothing.
		this.getMin().ifPresent(m -> props.add(this.getPrefix() + "min = " + m));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return AXESDEFAULTS_PREFIX;
	}
}
