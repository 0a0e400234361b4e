package com.telbetix.interpreter.assignments;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.util.Map;

/**
 * FUN text edits.
 */
public final class FUNUtilities {

	/** What the application adds to a FUN's setup of the setup: its context and component id. */
	static final String[] WEBUP_ATTRIBUTES = { "CONAP", "ID" };

	private FUNUtilities() {
	}

	/** The FUN text without the application's own attributes in SS(..), so equal requests match. */
	public static String removeWebupattributesFromSS(String fun) {
		FUN f = new FUNParser().parse(fun);
		// A FUN without SS is returned as parsed, with no SS added.
		if (f.getSetupSetup() != null) {
			Map<String, String> ss = AssigmentExecutor.compileAsNameValueMap(f.getSetupSetup());
			for (String name : WEBUP_ATTRIBUTES) {
				ss.remove(name);
			}
			// The remaining assignments keep their order. If only these attributes were present,
			// SS becomes the empty text.
			f.setSetupSetup(AssigmentExecutor.toText(ss));
		}
		return f.toString();
	}
}
