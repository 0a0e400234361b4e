package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.SyntaxException;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and edits texts of assignments Name(value) Name(value) ..., whose values may hold
 * balanced parentheses, as the sections of a FUN do.
 */
public final class AssigmentExecutor {

	private AssigmentExecutor() {
	}

	/** The assignments of the text; null for null. */
	public static AssignmentList compile(String text) {
		// A null text gives null, while compileAsNameValueMap turns that null into an empty map.
		if (text == null) {
			return null;
		}
		AssignmentList list = new AssignmentList();
		int pos = 0;
		while (pos < text.length()) {
			int open = text.indexOf('(', pos);
			if (open < 0) {
				// Only whitespace may follow the last closing parenthesis; any other trailing text
				// has no value and is rejected.
				if (!text.substring(pos).trim().isEmpty()) {
					throw new SyntaxException("No value for " + text.substring(pos).trim());
				}
				break;
			}
			String name = text.substring(pos, open).trim();
			// The name is the trimmed text before "(" and may hold no whitespace, so "A B(1)"
			// fails on the name "A B".
			if (name.isEmpty() || name.matches(".*\\s.*")) {
				throw new SyntaxException("Bad name before position " + open + " in " + text);
			}
			int depth = 0;
			int close = -1;
			// Depth starts at 0 on the opening parenthesis, so only its matching ")" closes.
			// "P(A(1) B(2))" yields P with the value "A(1) B(2)", inner parentheses kept and the
			// value untrimmed.
			for (int i = open; i < text.length() && close < 0; i++) {
				if (text.charAt(i) == '(') {
					depth++;
				} else if (text.charAt(i) == ')' && --depth == 0) {
					close = i;
				}
			}
			if (close < 0) {
				throw new SyntaxException("Unbalanced parentheses in " + text);
			}
			list.getAssignments().add(new VariableAssignment(name, text.substring(open + 1, close)));
			// Scanning resumes after ")", so the spaces between assignments fall into the next
			// name and are trimmed away.
			pos = close + 1;
		}
		return list;
	}

	public static Map<String, String> compileAsNameValueMap(String text) {
		// LinkedHashMap keeps the order of the text. A repeated name keeps its first place but
		// takes its last value.
		Map<String, String> map = new LinkedHashMap<>();
		AssignmentList list = compile(text);
		if (list != null) {
			list.getAssignments().forEach(a -> map.put(a.getVariableName().getValue(), a.getVariableValue().getValue()));
		}
		return map;
	}

	/** The value of that name in the FUN's parameter P(..); null when absent. */
	public static String getParamValue(FUN fun, String name) {
		// Null both when the FUN has no parameter and when the name is absent. A malformed
		// parameter throws SyntaxException.
		return fun.getParametro() == null ? null : compileAsNameValueMap(fun.getParametro()).get(name);
	}

	/** The FUN text with name(value) set in its parameter P(..). */
	public static String addToParametro(String fun, String name, String value) {
		FUN f = new FUNParser().parse(fun);
		f.setParametro(with(f.getParametro(), name, value));
		return f.toString();
	}

	/** The FUN text with name(value) set in its setup of the setup SS(..). */
	public static String addToSetupSetup(String fun, String name, String value) {
		FUN f = new FUNParser().parse(fun);
		f.setSetupSetup(with(f.getSetupSetup(), name, value));
		return f.toString();
	}

	/**
	 * False when the FUN has no SS.
	 */
	public static boolean setupSetupContains(String fun, String name) {
		String ss = new FUNParser().parse(fun).getSetupSetup();
		return ss != null && compileAsNameValueMap(ss).containsKey(name);
	}

	private static String with(String assignments, String name, String value) {
		// An existing name is replaced in place and a new one goes last. Setting B to 3 in "A(1)
		// B(2)" gives "A(1) B(3)"; setting C to 4 gives "A(1) B(2) C(4)".
		Map<String, String> map = compileAsNameValueMap(assignments == null ? "" : assignments);
		map.put(name, value);
		return toText(map);
	}

	/** The assignments as text: Name(value) Name(value) ... */
	static String toText(Map<String, String> assignments) {
		StringBuilder sb = new StringBuilder();
		// Single spaces go between assignments, with none leading. Values are written as they are,
		// so they read back only if their parentheses balance.
		assignments.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : " ").append(k).append('(').append(v).append(')'));
		return sb.toString();
	}
}
