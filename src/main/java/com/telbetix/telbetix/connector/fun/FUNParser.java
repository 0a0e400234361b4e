package com.telbetix.telbetix.connector.fun;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * Reads a FUN text: sections NAME(content) separated by blanks, the content's parentheses
 * balanced. Text that is not a FUN gives an empty FUN.
 */
public class FUNParser {

	public FUN parse(String text) {
		FUN fun = new FUN();
		if (text == null) {
			return fun;
		}
		String s = text.trim();
		int pos = 0;
		while (pos < s.length()) {
			int open = s.indexOf('(', pos);
			// Trailing text with no "(" is ignored.
			if (open < 0) {
				break;
			}
			String name = s.substring(pos, open).trim();
			// Nested parentheses stay in the content: "P(a(b))" gives "a(b)".
			int close = closing(s, open);
			String content = s.substring(open + 1, close);
			section(fun, name, content);
			// An unbalanced section ends at the text's end, and min keeps pos inside the text so
			// the loop stops.
			pos = Math.min(close + 1, s.length());
		}
		return fun;
	}

	/** The index of the parenthesis closing the one at open; the end of the text when unbalanced. */
	private static int closing(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return s.length();
	}

	private static void section(FUN fun, String name, String content) {
		if ("F".equals(name)) {
			// Limit 3 keeps any further ";" in the method: "F(A;B;C;D)" gives method "C;D".
			// Missing parts become "".
			String[] parts = content.split(";", 3);
			fun.setProgramma(parts[0].trim());
			fun.setFunzione(parts.length > 1 ? parts[1].trim() : "");
			fun.setMessaggio(parts.length > 2 ? parts[2].trim() : "");
		} else if (name.length() == 1 && name.charAt(0) >= '1' && name.charAt(0) <= '9') {
			// A single digit from 1 to 9 names an object, and "1" goes to index 0. A name like
			// "10" falls to the general section branch.
			fun.setTelbetixObjs(name.charAt(0) - '1', new TelbetixObject(content));
		} else if (!name.isEmpty()) {
			// A repeated name keeps its last content. A content with no name before it is dropped.
			fun.setSection(name, content);
		}
	}
}
