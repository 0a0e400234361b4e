package com.telbetix.setup.attributes;

import java.util.Arrays;
import java.util.Optional;

/**
 * How an object shows in a field: its code, code and description, description and code, or its
 * description (attribute values CodeOnly, CodeAndDesc, DescAndCode, DescOnly).
 */
public enum LabelMode {
	CODE_ONLY("CodeOnly"), CODE_AND_DESC("CodeAndDesc"), DESC_AND_CODE("DescAndCode"), DESC_ONLY("DescOnly");

	private final String attrValue;

	LabelMode(String attrValue) {
		this.attrValue = attrValue;
	}

	/** The mode of an attribute's value, in any case; empty when none. */
	public static Optional<LabelMode> fromAttrValue(String value) {
		return Arrays.stream(values()).filter(m -> m.attrValue.equalsIgnoreCase(value == null ? "" : value.trim())).findFirst();
	}
}
