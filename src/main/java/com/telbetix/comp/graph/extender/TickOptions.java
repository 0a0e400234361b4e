/*
 * Holds an optional axis tick format string and turns it into at most one script line under the
 * prefix its owner passes in, as XAxis does with its own prefix.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TickOptions extends ExtenderObject {
	private static final String TICKOPTIONS_PREFIX = "tickOptions.";
	private Optional<String> formatString;

	public TickOptions(String parentPrefix) {
		setParentPrefix(parentPrefix);
		formatString = Optional.ofNullable((String) null);
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// The value is wrapped in single quotes, so %d becomes formatString = '%d'. While the
		// Optional is empty the list stays empty.
		getFormatString().ifPresent(m -> props.add(getPrefix() + "formatString = '" + m + "'"));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return TICKOPTIONS_PREFIX;
	}

	/**
	 * @return the formatString
	 */
	public Optional<String> getFormatString() {
		return formatString;
	}

	/**
	 * @param formatString the formatString to set
	 */
	public void setFormatString(Optional<String> formatString) {
		this.formatString = formatString;
	}

}
