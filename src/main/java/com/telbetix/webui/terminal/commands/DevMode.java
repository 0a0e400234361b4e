/*
 * Terminal command that toggles developer mode for the session. Turning it on enables spotlight,
 * menubar, object navigation, right button and editor saving. Turning it off resets each of those
 * to its WebUPConfig default. The page is refreshed only when a user is logged in.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.user.SessionManager;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;
import com.telbetix.webup.config.WebUPConfig;

import java.util.List;

public class DevMode implements TerminalCommand {

	/**
	 * Allows zero or one argument; the argument itself is never read.
	 */
	private static boolean validate(List<String> params) {
		return params.size() <= 1;
	}

	@Override
	public String execute(CommandContext ctx) {

		if (!validate(ctx.getParams())) {
			return getHelp();
		}

		SessionManager manager = ctx.getSessionManager();
		WebUPConfig webUPConfig = ctx.getWebUPConfig();
		StringBuilder result = new StringBuilder();

		// The current session flag picks the direction of the toggle.
		if (manager.isDevModeEnabled() == true) {
			manager.setDevModeEnabled(false);
			result.append("\t devMode disabled.<br/>");
			// Each feature goes back to its configured default rather than to the value it had
			// before dev mode was turned on.
			manager.setSpotLightEnabled(webUPConfig.isSpotLightEnabled());
			result.append("\t spotlight reset to default.<br/>");
			manager.setMenubarEnabled(webUPConfig.getMenubarEnabled());
			result.append("\t menubar reset to default.<br/>");
			manager.setObjectNavigationEnabled(webUPConfig.isObjectNavigationEnabled());
			result.append("\t navigation reset to default.<br/>");
			manager.setRightButtonEnabled(webUPConfig.isRightButtonEnabled());
			result.append("\t rightButton  reset to default.<br/>");

			manager.setEditorAllowToSaveEnabled(webUPConfig.isEditorAllowToSaveEnabled());
			result.append("\t editor allow to save enabled reset to default.<br/>");

			// Refreshing is skipped when no user is logged in.
			if (manager.getLoggedUser() != null) {
				ctx.getWebUpController().refresh();
			}

			return result.toString();
		} else {
			manager.setDevModeEnabled(true);
			result.append("\t devMode enabled.<br/>");
			// Every feature is forced on here, whatever the configuration says.
			manager.setSpotLightEnabled(true);
			result.append("\t spotlight enabled.<br/>");
			manager.setMenubarEnabled(true);
			result.append("\t menubar enabled.<br/>");
			manager.setObjectNavigationEnabled(true);
			result.append("\t navigation enabled.<br/>");
			manager.setRightButtonEnabled(true);
			result.append("\t rightButton enabled.<br/>");
			manager.setEditorAllowToSaveEnabled(true);
			result.append("\t editor allow to save enabled.<br/>");
			if (manager.getLoggedUser() != null) {

				ctx.getWebUpController().refresh();
			}

			return result.toString();
		}
	}

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tdevmode|dm - toggles on/off developer mode<br/>";

	}

}
