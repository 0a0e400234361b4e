/*
 * Terminal command that reports details of the current HTTP request and session as HTML-formatted
 * text. It takes no arguments. It reads the servlet request through the active FacesContext, so it
 * only works during a JSF request. It takes the device type from the session manager in the
 * command context.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A new instance exists for each request, and it keeps no state between calls.
 */
@RequestScoped
public class AppInfo  implements TerminalCommand,Serializable{

	
	private static final long serialVersionUID = 1L;
	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tappinfo|ai - shows application information<br/>";
	}

	@Override
	public String execute(CommandContext ctx) {

		// Any argument at all makes validate fail, so "appinfo x" prints the usage text instead of
		// the report.
		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		StringBuilder result = new StringBuilder();
		// Reaches the raw servlet request through JSF, because the command context exposes no
		// request of its own.
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();

		HttpServletRequest req = (HttpServletRequest) ec.getRequest(); 
		String userAgent = req.getHeader("user-agent");
		
		// Throws NullPointerException if the session manager has no device type set yet.
		String deviceType = ctx.getSessionManager().getDeviceType().name();
		result.append("\t Current device is a " + deviceType
			      + "<br>");

		result.append("\t Browser info: "
			      + userAgent + " <br>");

		result.append("\t Local address: " + req.getLocalAddr()
			      + "<br>");

		result.append("\t Local port: " + req.getLocalPort()
			      + "<br>");

		result.append("\t Local name: " + req.getLocalName()
			     + "<br>");

		result.append("\t Remote user: "
			      + ec.getRemoteUser() + "<br>");

		result.append("\t Remote address: " + req.getRemoteAddr() + "<br>");

		result.append("\t Remote host: " + req.getRemoteHost()
			      + "<br>");

		result.append("\t Remote port: " + req.getRemotePort()
			      + "<br>");

		// The locale block is wrapped in "[ ... ]" markers. Each line shows one accessor of the
		// request locale by name. For example, "en_US" gives getCountry US and getLanguage en.
		result.append("\t Locale [ " + "<br>");
		
		
		result.append("\t\t " + req.getLocale() + "<br>");
		result.append("\t\t " + "getCountry " + req.getLocale().getCountry() + "<br>");
		result.append("\t\t " + "getDisplayCountry " + req.getLocale().getDisplayCountry() + "<br>");
		result.append("\t\t " + "getDisplayLanguage " + req.getLocale().getDisplayLanguage() + "<br>");
		result.append("\t\t " + "getDisplayName " + req.getLocale().getDisplayName() + "<br>");
		result.append("\t\t " + "getDisplayScript " + req.getLocale().getDisplayScript() + "<br>");
		result.append("\t\t " + "getDisplayVariant " + req.getLocale().getDisplayVariant() + "<br>");
		result.append("\t\t " + "getISO3Country " + req.getLocale().getISO3Country() + "<br>");
		result.append("\t\t " + "getISO3Language " + req.getLocale().getISO3Language() + "<br>");
		result.append("\t\t " + "getLanguage " + req.getLocale().getLanguage() + "<br>");
		result.append("\t\t " + "getScript " + req.getLocale().getScript() + "<br>");
		result.append("\t\t " + "getVariant " + req.getLocale().getVariant() + "<br>");
		
		result.append("\t\t " + "getDisplayVariant sx" + req.getLocale().getDisplayVariant() + "<br>");
		
		result.append("\t] " + "<br>");

		return result.toString();

	}

	/**
	 * Accepts only an empty parameter list. A null list would throw NullPointerException.
	 */
	private static boolean validate(List<String> params) {
		return params.size() == 0;
	}
	
		
}
