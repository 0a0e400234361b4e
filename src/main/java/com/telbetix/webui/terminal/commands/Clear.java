/*
 * Terminal command that empties the on-screen terminal by running client-side JavaScript through
 * PrimeFaces. It ignores its arguments and returns an empty string.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.util.List;

import org.primefaces.context.RequestContext;

public class Clear implements TerminalCommand {

	public Clear() {
		
	}

	@Override
	public String execute(CommandContext ctx) {
		clearTerminal();
		
		return "";
	}
	
	private boolean validate(List<String> params) {
		return true;
	}

	private static void clearTerminal() {
		// Calls clear() on the client widget registered under the name 'term'.
		RequestContext.getCurrentInstance().execute("PF('term').clear();");
	}

	@Override
	public String getHelp() {
		// This command has no help text and returns null.
		return null;
	}

	
}
