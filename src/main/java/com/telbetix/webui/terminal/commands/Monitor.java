/*
 * Lists or clears the session monitor's stored session data from the terminal. It takes exactly
 * one argument, sessions or clear, and prints the help for anything else.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Monitor implements TerminalCommand {
	protected static final Logger LOGGER = LoggerFactory.getLogger(Monitor.class);
	CommandContext context;

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tmonitor sessions - prints the monitored sessions<br/>" + "\tmonitor clear - delete all the monitored sessions data";
	}

	@Override
	public String execute(CommandContext ctx) {
		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		String param = ctx.getParams().get(0);
		switch (param) {
		case "sessions":
			List<String> sessions = ctx.getSessionManager().getSessionMonitor().findAllMonitoredSessions();
			// Arrays.toString renders the list as [a, b], or [] when no sessions are monitored.
			return "sessions: " + Arrays.toString(sessions.toArray());
		case "clear":
			ctx.getSessionManager().getSessionMonitor().clearAllSessionsMonitorPersistence();
			return "clear done";
		default:
			return "invalid parameter: " + param;
		}
	}

	private static boolean validate(List<String> params) {
		// Accepts exactly one argument, and only the word sessions or clear; extra arguments or
		// any other word make execute return the help.
		return params.size() == 1 && params.get(0).equals("sessions") || params.size() == 1 && params.get(0).equals("clear");
	}
}
