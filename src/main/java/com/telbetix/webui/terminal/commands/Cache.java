/*
 * Terminal command that switches fun caching on or off for the session, clears the fun cache, or
 * lists the keys in it. It takes exactly one argument. The on/off flag is stored in the session
 * manager. Clearing and listing go through the service gateway of the WebUp controller.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.service.cache.FunCache;
import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;

import java.util.List;

public class Cache implements TerminalCommand {

    @Override
    public String getHelp() {
        return "usage: <br/>" + "\tcache on - enable fun caching<br/>" + "\tcache off - disable fun caching<br/>"
                + "\tcache clear - clear all cached funs<br/>" + "\tcache list - list all fun in cache<br/>";
    }

    @Override
    public String execute(CommandContext ctx) {
        if (!validate(ctx.getParams())) {
            return getHelp();
        }

        // Safe to read index 0, because validate has already required exactly one parameter.
        String param = ctx.getParams().get(0);

        switch (param) {
            case "on":
                // Sets a flag for this session only; the shared cache content is left as it is.
                ctx.getSessionManager().setForceCacheFun(true);
                return "cache enabled.";

            case "off":
                ctx.getSessionManager().setForceCacheFun(false);
                return "cache disabled.";

            case "clear":
                // Empties the cache held by the service gateway, which affects every user of that
                // gateway.
                ctx.getWebUpController().getTelbetixServiceGateway().clearCache();
                return "cache cleared.";

            case "list":
                FunCache c = ctx.getWebUpController().getTelbetixServiceGateway().getFunCache();

                // When the gateway has no cache, the command prints an empty string instead of an
                // empty list.
                if (c != null) {
                    StringBuilder sb = new StringBuilder("<ul>");

                    // Each cache key becomes one HTML list item, in the order the key set returns
                    // them.
                    c.keySet().stream().forEach(k -> {
                        sb.append("<li>").append(k).append("</li>");
                    });

                    sb.append("</ul>");

                    return sb.toString();
                }

                return "";

            default:
                return "invalid parameter: " + param;
        }
    }

    /**
     * Accepts a non-null list holding exactly one of on, off, clear or list, in any letter case.
     */
    private static boolean validate(List<String> params) {
        return params != null && params.size() == 1
                && ("on".equalsIgnoreCase(params.get(0)) || "off".equalsIgnoreCase(params.get(0))
                        || "clear".equalsIgnoreCase(params.get(0)) || "list".equalsIgnoreCase(params.get(0)));
    }
}
