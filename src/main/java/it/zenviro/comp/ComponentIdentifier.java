package it.zenviro.comp;

import java.io.Serializable;

/**
 * What a component's saved views (MDV) are filed under: its structure (which form) and its
 * context.
 */
public class ComponentIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String structure;

	private final String context;

	/**
	 * Neither part is checked, so either may be null; both are fixed once the identifier is built.
	 */
	public ComponentIdentifier(String structure, String context) {
		this.structure = structure;
		this.context = context;
	}

	public String getStructure() {
		return structure;
	}

	public String getContext() {
		return context;
	}
}
