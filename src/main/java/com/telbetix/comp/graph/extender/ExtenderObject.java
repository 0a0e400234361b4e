/*
 * Base for option objects: each one names its configuration keys by joining the parent prefix
 * passed in by its owner with its own segment.
 */
package com.telbetix.comp.graph.extender;

public class ExtenderObject {
	private String parentPrefix;
	private String currentPrefix;

	String getParentPrefix() {
		return parentPrefix;
	}

	void setParentPrefix(String parentPrefix) {
		this.parentPrefix = parentPrefix;
	}

	String getCurrentPrefix() {
		return currentPrefix;
	}

	void setCurrentPrefix(String currentPrefix) {
		this.currentPrefix = currentPrefix;
	}

    /**
     * The shown subclasses override getCurrentPrefix, bypassing the currentPrefix field. An unset
     * part is concatenated as "null".
     */
    String getPrefix() {
		return getParentPrefix() + getCurrentPrefix();
	}
}
