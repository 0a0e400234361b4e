/*
 * Runs one line of the developer terminal. The command word and the widget's parameters are joined
 * again and re-split so double-quoted text stays one word. The first word, lower-cased, is looked
 * up in COMMANDS. The first -raw is moved into CommandContext, and the command class is resolved
 * through CDI and executed. An unknown name answers the list of names; a RuntimeException is
 * logged and answered as "error: " text.
 */
package com.telbetix.webui.terminal;

import com.telbetix.webui.terminal.commands.AppInfo;
import com.telbetix.webui.terminal.commands.Cache;
import com.telbetix.webui.terminal.commands.Clear;
import com.telbetix.webui.terminal.commands.Components;
import com.telbetix.webui.terminal.commands.ConfigurationProperties;
import com.telbetix.webui.terminal.commands.Debug;
import com.telbetix.webui.terminal.commands.DevMode;
import com.telbetix.webui.terminal.commands.Device;
import com.telbetix.webui.terminal.commands.Download;
import com.telbetix.webui.terminal.commands.LoginTest;
import com.telbetix.webui.terminal.commands.Monitor;
import com.telbetix.webui.terminal.commands.Ping;
import com.telbetix.webui.terminal.commands.Variables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a line typed in the developer terminal (dialog terminalDlg, widget term) through the
 * command its first word names, and answers the command's HTML.
 */
@Named
@RequestScoped
public class TerminalController {

	private static final Logger LOGGER = LoggerFactory.getLogger(TerminalController.class);

	private static final String RAW_OPTION = "-raw";

	/**
	 * Group 1 is a double-quoted run without its quotes, possibly empty; group 2 is a run of
	 * non-space characters. For example, var "a b" c gives [var, a b, c].
	 */
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	/**
	 * The insertion order is kept, so the unknown-command answer lists names as put here. ai, dm,
	 * dw and lt are second names for the same classes as appinfo, devmode, download and logintest.
	 */
	static final Map<String, Class<? extends TerminalCommand>> COMMANDS = new LinkedHashMap<>();

	static {
		COMMANDS.put("appinfo", AppInfo.class);
		COMMANDS.put("ai", AppInfo.class);
		COMMANDS.put("cache", Cache.class);
		COMMANDS.put("clear", Clear.class);
		COMMANDS.put("comp", Components.class);
		COMMANDS.put("conf", ConfigurationProperties.class);
		COMMANDS.put("debug", Debug.class);
		COMMANDS.put("devmode", DevMode.class);
		COMMANDS.put("dm", DevMode.class);
		COMMANDS.put("device", Device.class);
		COMMANDS.put("download", Download.class);
		COMMANDS.put("dw", Download.class);
		COMMANDS.put("logintest", LoginTest.class);
		COMMANDS.put("lt", LoginTest.class);
		COMMANDS.put("monitor", Monitor.class);
		COMMANDS.put("ping", Ping.class);
		COMMANDS.put("var", Variables.class);
	}

	@Inject
	private CommandContext context;

	@Inject
	@Any
	private Instance<TerminalCommand> commands;

	/** The terminal's command handler: the command word and the rest of the line split at spaces. */
	public String handleCommand(String command, String[] params) {
		// Joining before parsing lets a quoted text span parameters the widget split at spaces.
		// With no parameters the trailing space matches no word.
		List<String> words = parse(command + " " + String.join(" ", params));
		if (words.isEmpty()) {
			return "";
		}
		// Only the command word is lower-cased, so "AI" finds AppInfo while the arguments keep
		// their case.
		Class<? extends TerminalCommand> type = COMMANDS.get(words.get(0).toLowerCase());
		if (type == null) {
			return "unknown command: " + words.get(0) + "<br/>commands: " + String.join(", ", COMMANDS.keySet());
		}
		// args is a view of words, so the remove below also shortens words. Only the first -raw is
		// removed, so a second one stays among the params.
		List<String> args = words.subList(1, words.size());
		context.setRaw(args.remove(RAW_OPTION));
		context.setParams(args);
		try {
			// select narrows the @Any instance to the looked-up class. Only RuntimeException is
			// caught, and the answer carries its toString.
			return commands.select(type).get().execute(context);
		} catch (RuntimeException e) {
			LOGGER.error("Terminal command " + words + " failed", e);
			return "error: " + e;
		}
	}

	/** The words of the line: a text in double quotes is one word, without the quotes. */
	static List<String> parse(String line) {
		List<String> words = new ArrayList<>();
		Matcher m = WORD.matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return words;
	}
}
