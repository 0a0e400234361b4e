/*
 * Terminal command that lists, reloads or sets WebUPConfig properties using reflection. With no
 * arguments it calls every public is/get method and prints the property name, hiding any value
 * whose name contains Password. With "reload" it calls configure(). With "set name=value" it turns
 * the name into a setter and calls it with either a boolean or a String.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;
import com.telbetix.webup.config.WebUPConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ConfigurationProperties implements TerminalCommand {

	/**
	 * Reassigned from the context at each execute, so it always refers to the configuration for
	 * the current call.
	 */
	private WebUPConfig webUPConfig;

	@Override
	public String getHelp() {
		return "usage: <br/>" + "\tconf - shows configuration properties<br/>"
				+ "\tconf set [variableName]=[value] - set variable's value<br/>"
				+ "\tconf reload - reloads configuration reading from configuration.properties<br/>";

	}

	@Override
	public String execute(CommandContext ctx) {

		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		
		webUPConfig = ctx.getWebUPConfig();

		StringBuilder result = new StringBuilder();

		Object obj = null;
		
	
		
		if (ctx.getParams().isEmpty()) {
			result.append("WebUP configuration properties:<br/>");
			// getMethods returns the public methods, inherited ones included. That is why getClass
			// has to be excluded below.
			Method[] methods = WebUPConfig.class.getMethods();

			for (Method method : methods) {

				String methodName = method.getName();

				if ((methodName.startsWith("is") || methodName.startsWith("get"))
						&& !methodName.equals("getClass")) {
					
					// Strips the is or get prefix for display. For example, isDebug is shown as
					// Debug and getPort as Port.
					if (methodName.startsWith("is"))
						methodName = methodName.substring(2);
					
					if (methodName.startsWith("get"))
						methodName = methodName.substring(3);
					
					try {
						// Calls the getter with no arguments on the current configuration.
						obj = method.invoke(webUPConfig, (Object[]) null);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}

					String value = obj == null ? "" : obj.toString();

					if (methodName.contains("Password"))
						value = "**********";

					result.append("\t " + methodName + " = ").append(value).append("<br/>");
					
				}
			}
		} else if (ctx.getParams().size() == 1 && ctx.getParams().get(0).equalsIgnoreCase("reload")) {
			// Re-reads the configuration in place. It prints nothing, so the result is an empty
			// string.
			webUPConfig.configure();
		} else if (ctx.getParams().size() == 2 && ctx.getParams().get(0).equalsIgnoreCase("set")) {
			Method method;
			try {
				String parm = ctx.getParams().get(1);
				// Splits on every "=". For example, "a=b=c" gives three parts, and only "b" is
				// used as the value.
				String[] parts = parm.split("=");
				if (parts.length < 2 || parts[0].isEmpty()) {
					return getHelp();
				}
				Class<?> cls = webUPConfig.getClass();
				obj = webUPConfig;
				// Turns a getter-style or plain name into a setter name. For example, isDebug
				// becomes setDebug, getPort becomes setPort, and port becomes setPort. A name that
				// already starts with set is kept.
				if (parts[0].startsWith("is")) {
					String firstCapitol = parts[0].substring(2, 3).toUpperCase();
					parts[0] = "set" + firstCapitol + parts[0].substring(3);
				} else if (parts[0].startsWith("get")) {
					String firstCapitol = parts[0].substring(3, 4).toUpperCase();
					parts[0] = "set" + firstCapitol + parts[0].substring(4);
				} else if (!parts[0].startsWith("set")) {
					parts[0] = "set" + parts[0].substring(0, 1).toUpperCase() + parts[0].substring(1);
				}
				method = null;
				// Only the exact strings true and false pick a boolean setter; every other value
				// uses a String setter. getDeclaredMethod finds methods declared on the runtime
				// class only, not inherited ones.
				if (parts[1].equals("true") || parts[1].equals("false")) {
					Class<?>[] param = new Class[1];
					param[0] = boolean.class;
					method = cls.getDeclaredMethod(parts[0], param);
					method.invoke(obj, new Boolean(parts[1]));
				} else {
					Class<?>[] param = new Class[1];
					param[0] = String.class;
					method = cls.getDeclaredMethod(parts[0], param);
					method.invoke(obj, new String(parts[1]));
				}
				result.append("\t " + parts[0] + " = ").append(parts[1]).append("<br/>");
			} catch (Exception e) {
				// Any lookup or invocation failure, such as no matching setter, is wrapped and
				// rethrown as an unchecked exception.
				throw new RuntimeException(e);
			}
		}

		return result.toString();

	}

	private static boolean validate(List<String> params) {
		return (params.size() == 1 && params.get(0).equalsIgnoreCase("reload"))
				|| (params.size() == 2 && params.get(0).equalsIgnoreCase("set")) || params.isEmpty();
	}
}
