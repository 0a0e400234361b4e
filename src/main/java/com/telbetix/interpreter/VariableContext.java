package com.telbetix.interpreter;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A scope of variables: a name finds its value here or in the parent contexts, and an expression
 * has each [NAME] replaced by its value.
 */
public interface VariableContext {

	/**
	 * Matches [NAME] with no brackets inside, so in [[A]] only [A] is a match.
	 */
	Pattern VARIABLE = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** The variables of this context alone, by name. */
	Map<String, String> getVariables();

	VariableContext getParentVariableContext();

	void setParentVariableContext(VariableContext parent);

	/** The value of the variable in this context; null when absent. */
	default String get(String name) {
		return getVariables().get(name);
	}

	default void put(String name, String value) {
		getVariables().put(name, value);
	}

	/** The value of the variable here, else in the nearest parent that has it; null when none. */
	default String findValue(String name) {
		// Walks up to the root; a context whose parent is null ends the search.
		for (VariableContext c = this; c != null; c = c.getParentVariableContext()) {
			String value = c.get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** The expression with each [NAME] of a known variable replaced by its value; the others stay. */
	default String evaluateExpression(String expression) {
		if (expression == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(expression);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = findValue(m.group(1));
			// quoteReplacement keeps a $ or \ in a value literal. An unknown name puts its own
			// text back, so [X] with no X stays [X].
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
