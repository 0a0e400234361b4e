package com.telbetix.fun;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.enterprise.context.ApplicationScoped;

/**
 * Builds the FUNs of the templates of {@link FunHelper}. The arguments are put in as text, so a
 * number keeps its plain digits.
 */
@ApplicationScoped
public class FunBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	public FUN build(FunHelper helper, Object... args) {
		return buildStrFun(buildAsString(helper, args));
	}

	public String buildAsString(FunHelper helper, Object... args) {
		Object[] texts = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			// Null becomes empty text. String.valueOf keeps a number's plain digits where
			// MessageFormat would group them, e.g. 1234 rather than 1,234.
			texts[i] = args[i] == null ? "" : String.valueOf(args[i]);
		}
		// A placeholder with no matching argument stays in the text as {n}.
		return MessageFormat.format(helper.getFun(), texts);
	}

	/** The FUN of a text; blanks around it and a FUN wrapped in F(F(..)) are taken off. */
	public FUN buildStrFun(String fun) {
		// Null is parsed as empty text.
		String text = fun == null ? "" : fun.trim();
		if (text.startsWith("F(F(") && text.endsWith(")")) {
			// F(F(x)) becomes F(x) by dropping the first two characters and the last one.
			text = text.substring(2, text.length() - 1);
		}
		return new FUNParser().parse(text);
	}
}
