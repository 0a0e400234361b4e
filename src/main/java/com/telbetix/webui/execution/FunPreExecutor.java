package com.telbetix.webui.execution;

import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.gui.GraphicSetup;
import it.zenviro.comp.inputpanel.InputPanel;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * Decides whether a FUN of a form runs now: one whose graphic setup asks for a confirmation, a
 * slow-FUN notice, a row check (no row selected), an alert or an OAuth2 sign-in waits for the user, who gets that
 * dialog; the confirmed FUN comes back as a ConfirmOperationEvent.
 */
@RequestScoped
public class FunPreExecutor {

	@Inject
	private Event<GraphicSetup> graphicSetupEvent;

	/** True: run the FUN now. */
	public boolean preExecuteFun(FUN fun, InputPanel panel) {
		GraphicSetup gs = new GraphicSetup(fun, panel);
		// The row check is made before the flags are read below.
		gs.checkRowOf(panel);
		// Any one of these holds the FUN back; only when none is set does it run at once.
		if (gs.isAskConf() || gs.isSlowF() || gs.isChkRowSel() || gs.isSimpleAlert() || gs.isOauth2Mode()) {
			// The dialog takes over; the FUN runs later only if the user confirms it.
			graphicSetupEvent.fire(gs);
			return false;
		}
		return true;
	}
}
