/*
 * Starts or stops the ping. It fills the shared ping fun template with STARTFUN or STOPFUN,
 * evaluates that expression through the web controller, and returns the resulting XML rendered as
 * HTML.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.fun.FunHelper;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;
import com.telbetix.webui.terminal.TerminalPrintUtils;

import java.text.MessageFormat;

/**
 * WEBUI, PING command
 */

public class Ping implements TerminalCommand {

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tstart - starts the ping<br/>" + "\tstop - stops the ping";
	}

	@Override
	public String execute(CommandContext ctx) {
		if (ctx.getParams().size() != 1) {
			return getHelp();
		}

		String f;
		String ping_fun = FunHelper.PING_FUN.getFun();
		if ("start".equalsIgnoreCase(ctx.getParams().get(0))) {
			// start and stop are matched ignoring case, and MessageFormat puts the chosen mode
			// word into argument 0 of the template.
			f = MessageFormat.format(ping_fun, "STARTFUN");
		} else if ("stop".equalsIgnoreCase(ctx.getParams().get(0))) {
			f = MessageFormat.format(ping_fun, "STOPFUN");
		} else {
			return getHelp();
		}
		String xml = ctx.getFunUtilityDAO().getXML(ctx.getWebUpController().getWebup().evaluateExpression(f));
		// The evaluation result is turned into XML by the fun utility DAO, and the raw flag from
		// the context is passed on to the pretty printer.
		return TerminalPrintUtils.xmlToPrettyHtml(xml, ctx.isRaw()) + "<br/>";
	}
}
