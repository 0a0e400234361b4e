package com.telbetix.field;

import it.zenviro.transformer.smeupobj.input.InputField;

import org.primefaces.context.RequestContext;

/**
 * The countdown of a field (not the countdown component, com.telbetix.comp.cnd): stops it in the
 * page.
 */
public final class CountdownController {

	private CountdownController() {
	}

	public static void stop(InputField field) {
		RequestContext rc = RequestContext.getCurrentInstance();
		// With no request context there is nothing to send the script with, so nothing happens.
		if (rc != null) {
			// The guard skips pages that define no stopFieldCountdown function.
			rc.execute("if(window.stopFieldCountdown){stopFieldCountdown('" + field.getSecureID() + "');}");
		}
	}
}
