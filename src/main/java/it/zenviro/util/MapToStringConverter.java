package it.zenviro.util;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Writes names and values as one text and reads them back: PARENTHESIS as NAME(value) NAME(value)
 * (values with balanced parentheses), APOS as NAME='value' NAME='value' (a quote in a value
 * doubled).
 */
public class MapToStringConverter {

	public enum Format {
		APOS, PARENTHESIS
	}

	public String convert(Map<String, String> map, Format format) {
		return map.entrySet().stream().map(e -> {
			String value = e.getValue() == null ? "" : e.getValue();
			// A null value is written as empty. In APOS, the value it's becomes NAME='it''s'.
			return format == Format.APOS ? e.getKey() + "='" + value.replace("'", "''") + "'" : e.getKey() + "(" + value + ")";
		}).collect(Collectors.joining(" "));
	}

	/** The names and values of the text, in order; empty for null. */
	public Map<String, String> convertBack(String text, Format format) {
		if (text == null) {
			return new LinkedHashMap<>();
		}
		if (format == Format.PARENTHESIS) {
			return AssigmentExecutor.compileAsNameValueMap(text);
		}
		Map<String, String> map = new LinkedHashMap<>();
		int pos = 0;
		while (true) {
			// A name is the text after the previous value up to =', trimmed. A repeated name keeps
			// its first place with the last value.
			int eq = text.indexOf("='", pos);
			if (eq < 0) {
				return map;
			}
			StringBuilder value = new StringBuilder();
			int i = eq + 2;
			// A value with no closing quote takes the rest of the text.
			for (; i < text.length(); i++) {
				if (text.charAt(i) == '\'') {
					// A doubled quote reads back as one quote.
					if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
						i++;
					} else {
						break;
					}
				}
				value.append(text.charAt(i));
			}
			map.put(text.substring(pos, eq).trim(), value.toString());
			pos = i + 1;
		}
	}
}
