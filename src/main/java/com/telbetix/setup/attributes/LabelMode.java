package com.telbetix.setup.attributes;

import java.util.Arrays;
import java.util.Optional;

/**
 * How a form shows an object: its code, its description, or both in either order. The setup
 * attribute names a mode by its constant's name ("CodeAndDesc" or "CODE_AND_DESC", any case).
 */
public enum LabelMode {
	CODE_ONLY, CODE_AND_DESC, DESC_AND_CODE, DESC_ONLY;

	/** The mode of the attribute's value; empty when it names none. */
	public static Optional<LabelMode> fromAttrValue(String value) {
		if (value == null) {
			return Optional.empty();
		}
		// Underscores are dropped on both sides before a case-blind compare, so "Desc_and_code"
		// and "descandcode" both give DESC_AND_CODE. Blank text matches no mode.
		String name = value.replace("_", "").trim();
		return Arrays.stream(values()).filter(m -> m.name().replace("_", "").equalsIgnoreCase(name)).findFirst();
	}
}
