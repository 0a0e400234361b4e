/*
 * Terminal command that toggles debug mode on the WebUp controller and on its WebUp object, then
 * redraws the view. It reports the resulting mode.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.util.List;

public class Debug implements TerminalCommand {

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tdebug - shows debug info<br/>" + "\tdebug off - switch off debug mode<br/>"
				+ "\tdebug on - switch on debug mode";
	}

	@Override
	public String execute(CommandContext ctx) {

		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		StringBuilder result = new StringBuilder();
		// The toggle depends only on the current state. Any single argument is accepted by
		// validate but is not read here.
		if(ctx.getWebUpController().isDebug()) {
			ctx.getWebUpController().setDebug(false);
			// The controller and its WebUp object are updated together so that both hold the same
			// debug value.
			ctx.getWebUpController().getWebup().setDebug(false);
			result.append("debug mode " + ctx.getWebUpController().getDebugMode() + "<br/>");
		} else {
			ctx.getWebUpController().setDebug(true);
			ctx.getWebUpController().getWebup().setDebug(true);
			result.append("debug mode " + ctx.getWebUpController().getDebugMode() + "<br/>");
		}

		// Refreshes the view in both branches, so the new mode shows at once.
		ctx.getWebUpController().updateView();
		return result.toString();
	}

	private static boolean validate(List<String> params) {
		return params.isEmpty() || params.size() == 1;
	}
}
