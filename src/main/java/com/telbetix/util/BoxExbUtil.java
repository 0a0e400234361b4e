package com.telbetix.util;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * The buttons of boxes and forms: an object whose code is "(" + assignments + ")" holds its image
 * (M) and its FUN (E) in them; otherwise its icon and FUN are its own.
 */
public final class BoxExbUtil {

	private BoxExbUtil() {
	}

	/** The icon of the button: its I, else its image (M); "" when none. */
	public static String buttonIcon(TelbetixObject so) {
		if (so.hasI()) {
			return so.getI();
		}
		return isOpenBracket(so.getCodice()) ? getVariableValue(so.getCodice(), "M") : "";
	}

	/** Whether the code holds assignments in brackets. */
	public static boolean isOpenBracket(String code) {
		// Both ends are checked after trimming; null is never a bracket code, so callers need no
		// null check.
		return code != null && code.trim().startsWith("(") && code.trim().endsWith(")");
	}

	/** The value of the assignment of that name in the brackets of the code; "" when none. */
	public static String getVariableValue(String code, String name) {
		if (!isOpenBracket(code)) {
			return "";
		}
		// Strips exactly one bracket at each end: "(M(x) E(y))" gives "M(x) E(y)".
		String inside = code.trim().substring(1, code.trim().length() - 1);
		String value = AssigmentExecutor.compileAsNameValueMap(inside).get(name);
		return value == null ? "" : value;
	}

	/** The FUN of the button: E of its brackets, else its Exec. */
	public static String getBtnExec(TelbetixObject so) {
		// With brackets the object's Exec is never used, even when E is missing; then the FUN is
		// "".
		return isOpenBracket(so.getCodice()) ? getVariableValue(so.getCodice(), "E") : so.getExec();
	}
}
