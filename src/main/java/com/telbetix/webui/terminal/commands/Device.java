/*
 * Terminal command that shows the current device type and browser, or switches the session to
 * another device type by opening a new provider session. A switch copies the connection fields of
 * the existing session and logs in again with the given password. The old session is logged out
 * only after the new one is created successfully.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A new instance exists for each request.
 */
@RequestScoped
public class Device implements TerminalCommand, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tdevice - shows application information<br/>"
				+ "\tdevice set T/W/C/P userpassword- forces device type to Tablet / Web / Client / Phone and reconnects ";
	}

	@Override
	public String execute(CommandContext ctx) {

		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		StringBuilder result = new StringBuilder();
		// With no arguments it reads the user-agent header through the active FacesContext.
		if (ctx.getParams().isEmpty()) {
			ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();

			HttpServletRequest req = (HttpServletRequest) ec.getRequest();
			String userAgent = req.getHeader("user-agent");

			String deviceType = ctx.getSessionManager().getDeviceType().name();

			result.append("\t Current device is a " + deviceType + "<br>");

			result.append("\t Browser info: " + userAgent + " <br>");
		} else {
			// Index 0 holds "set", so the device type and the password are at indexes 1 and 2.
			String type = ctx.getParams().get(1);
			String password = ctx.getParams().get(2);
			try {
				// valueOf is case-sensitive and throws IllegalArgumentException for an unknown
				// name, which the handler below reports. For example, "t" fails where "T" may
				// succeed.
				LoocupSession.Device d = LoocupSession.Device.valueOf(type);
				// The previous device is kept so it can be restored if the new session cannot be
				// created.
				LoocupSession.Device oldDevice = ctx.getSessionManager().getDeviceType();
				ctx.getSessionManager().setDeviceType(d);

				LoocupSession ls = ctx.getSessionManager().getLoocupSession();

				// Builds a copy of the session's connection fields with the new device set.
				LoocupSession newLs = new LoocupSession();

				newLs.setAs400(ls.getAs400());
				newLs.setEnvAS400(ls.getEnvAS400());
				newLs.setHTTPSSelfSigned(ls.getHTTPSSelfSigned());
				newLs.setTelbetixProvider(ls.getTelbetixProvider());
				newLs.setUserAS400(ls.getUserAS400());
				newLs.setDevice(d);
				newLs.setCacheXml(ls.isCacheXml());

				if (ctx.getSessionManager().createTelbetixProviderSession(newLs.getAs400(), newLs.getUserAS400(),
						password, newLs.getEnvAS400(), newLs.getTelbetixProvider(), newLs.getHTTPSSelfSigned(), "", "",
						"")) {
					// The old session is logged out only after the new one exists, so a failed
					// login leaves the current session in place.
					TelbetixProviderCall.logout(ls);// logout existing
					result.append("\t Device was set to: " + d + "<br>");
				} else {
					// Rolls back the device type on the session manager after a failed login.
					ctx.getSessionManager().setDeviceType(oldDevice);
					result.append("Cannot create session, check password");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result.append(type + " is not valid.");
				result.append(getHelp());
			} catch (NoSuchAlgorithmException | IOException e) {
				throw new RuntimeException(e);
			}

		}

		return result.toString();

	}

	/**
	 * Accepts either no parameters or exactly "set <type> <password>", with set in any letter
	 * case.
	 */
	private static boolean validate(List<String> params) {
		return (params.size() == 0 || (params.size() == 3 && params.get(0).equalsIgnoreCase("set")));
	}

}
