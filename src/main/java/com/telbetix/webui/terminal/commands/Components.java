/*
 * Terminal command that inspects and drives the component tree of the WebUp controller. With no
 * arguments it prints the whole tree. With a keyword and a value it can load a tree from a fun,
 * look up, refresh, or print debug XML for a component by id, or print extended debug for an input
 * panel. Lookups go through the component manager. Loads and refreshes fire the context's
 * update-data event, and that event's observers perform the actual work.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;
import com.telbetix.webui.terminal.TerminalPrintUtils;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;

import java.util.List;

public class Components implements TerminalCommand {

	@Override
	public String getHelp() {

		return "usage: \n" 
				+ "\tcomp - lists the current components tree<br/>"
				+ "\tcomp load &lt;fun&gt; - load a component tree according to the &lt;fun&gt;<br/>"
				+ "\tcomp refresh &lt;id&gt; - refreshes the data of the component 'id'<br/>"
				+ "\tcomp debuginfo|di &lt;id&gt; - prints the debuinfo (xml) of the component 'id'<br/>"
				+ "\tcomp extdebuginfo|ext &lt;id&gt; - prints the extended debuinfo (xml) of the component 'id'<br/>"
				+ "\tcomp id &lt;id&gt; - prints the component with id &lt;id&gt;";
	}

	@Override
	public String execute(CommandContext ctx) {
		// Any parameter shape that validate does not list falls back to the usage text.
		if (!validate(ctx.getParams()))
			return getHelp();

		StringBuilder result = new StringBuilder();

		if (ctx.getParams().isEmpty()) { // dumps current tree
			return TerminalPrintUtils.printWebupTrees(ctx.getWebUpController().getWebup());
		}

		else if (ctx.getParams().get (0).equals("load")) { // loads component tree
			// Index 1 exists because validate demands exactly two parameters whenever one is
			// given.
			String fun = ctx.getParams().get (1);

			result.append( "Loading component from fun: <br/>").append(fun);

			// The fun is set before the event fires, so observers see the new fun when they reload
			// the whole WebUp tree.
			ctx.getWebUpController().getWebup().setFun(fun);
			ctx.getUpdateDataEvent().fire( ctx.getWebUpController().getWebup());

			result.append( "Components loaded");
		}

		else if (ctx.getParams().get (0).equals("id")) { // prints given component id
			String id = ctx.getParams().get (1);

			result.append( "Getting component from id: ").append(id).append("<br/>");

			// Looks up the component by its key. A null result means there is no component with
			// that id.
			TelbetixUIComponent ifc = ctx.getComponentManager().getIdentifiableComponentByKey(id);

			if (ifc == null) {
				result.append( "Component not found");
			}

			else {
				result.append(TerminalPrintUtils.printComponent(ifc));
			}
		}

		else if (ctx.getParams().get (0).equals("refresh")) { // refreshes data of given component id
			String id = ctx.getParams().get (1);

			result.append( "Getting component from id: ").append(id).append("<br/>");

			TelbetixUIComponent ifc = ctx.getComponentManager().getIdentifiableComponentByKey(id);

			if (ifc == null) {
				result.append( "Component not found");
			}

			else {

				// Fires the update event for this single component rather than for the whole tree,
				// so only its data is reloaded.
				ctx.getUpdateDataEvent().fire( ifc);
				result.append( "Components loaded");
			}
		}

		else if (ctx.getParams().get (0).equals("debuginfo") || ctx.getParams().get (0).equals("di")) { // prints component debuginfo (xml)
			String id =  ctx.getParams().get (1);

			result.append( "Getting component from id: ").append(id).append("<br/>");

			TelbetixUIComponent ifc = ctx.getComponentManager().getIdentifiableComponentByKey(id);

			if (ifc == null) {
				result.append( "Component not found");
			}

			else {
				String xml = ifc.getDebugInfo();

				if (xml != null)
					xml = TerminalPrintUtils.xmlToPrettyHtml(xml, ctx.isRaw());

				result.append(xml).append("<br/>");
			}
		}

		else if (ctx.getParams().get (0).equals("extdebuginfo") || ctx.getParams().get (0).equals("ext")) { // prints ext-component debuginfo (xml)
			String id =  ctx.getParams().get (1);

			result.append( "Getting component from id: ").append(id).append("<br/>");

			TelbetixUIComponent ifc = ctx.getComponentManager().getIdentifiableComponentByKey(id);
			
			if (ifc == null) {
				result.append( "Component not found");
			}
			else {
				// Checks the type before casting, because only an InputPanel provides
				// getExtendedDebug.
				if (!ifc.getComponentType().equals(ComponentType.INP)) {
					result.append( "Command allowed only on INP, not on " + ifc.getComponentType());					
				}
				else {
					String info = ((InputPanel)ifc).getExtendedDebug();

					if (info != null)
						info = TerminalPrintUtils.xmlToPrettyHtml(info, true);

					result.append(info).append("<br/>");
				}
			} 
		}

		return result.toString();
	}

	/**
	 * Valid forms are no parameters at all, or exactly two parameters whose first matches a
	 * keyword. Matching is case-sensitive, so "ID x" shows the help.
	 */
	private static boolean validate(List<String> params) {
		return params.isEmpty() || (params.size() == 2 && params.get(0).equals("id")) ||
				(params.size() == 2 && params.get(0).equals("refresh")) ||
				(params.size() == 2 && params.get(0).equals("debuginfo")) ||
				(params.size() == 2 && params.get(0).equals("di")) ||
				(params.size() == 2 && params.get(0).equals("extdebuginfo")) ||
				(params.size() == 2 && params.get(0).equals("ext")) ||
				(params.size() == 2 && params.get(0).equals("load"));
	}
}
