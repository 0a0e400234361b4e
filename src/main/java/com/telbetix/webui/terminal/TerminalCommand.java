package com.telbetix.webui.terminal;

/**
 * A command of the developer terminal: runs with the words typed after its name and answers HTML.
 */
public interface TerminalCommand {

	/**
	 * The words come from ctx.getParams(), with the -raw option already removed and given as
	 * ctx.isRaw().
	 */
	String execute(CommandContext ctx);

	/** How to use the command, as HTML. */
	String getHelp();
}
