/*
 * Implements the terminal "var" command, which reads, writes and lists variables of UI components
 * and returns the output as an HTML fragment. execute first checks the tokens with validate and
 * returns the help text if they fail, then returns a warning if the controller has no webup. It
 * then branches on the first token: "get" and "set" work in the webup's context unless a known
 * component key is given, and "tree" either walks down from the webup or walks up the parent
 * variable contexts of a given component. Lookups always go through the component manager by key.
 */
package com.telbetix.webui.terminal.commands;

import com.telbetix.webui.terminal.CommandContext;
import com.telbetix.webui.terminal.TerminalCommand;
import com.telbetix.webui.terminal.TerminalPrintUtils;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.scheda.visit.SchedaBreadthFirstIterator;
import it.zenviro.data.IdentifiableComponent;

import java.util.List;

public class Variables implements TerminalCommand {

	@Override
	public String getHelp() {
		// Returned by execute whenever validate rejects the tokens; tabs and br tags lay out the
		// usage in the terminal.
		return "usage: \n" + "\tvar get varname_with_[_]/*  - gets the variable (* for all) value in context WEBUP<br/>"
				+ "\tvar set varname_without_[_] \"var_value\"  - sets the variable value in context WEBUP<br/>"
				+ "\tvar get varname_with_[_]/* compId - gets the variable (* for all) value starting from the given context<br/>"
				+ "\tvar set varname_without_[_] \"var_value\" compId - sets the variable value in the given context<br/>"
				+ "\tvar tree - extracts all variables from top<br/>"
				+ "\tvar tree &lt;id&gt- extracts all variables from upward from compenent &lt;id&gt to top<br/>";
	}

	/**
	 * Returned when the controller holds no webup, because every branch uses the webup key as its
	 * default context.
	 */
	public String getWarning() {
		return "WARNING: \n" + "\t it seems there is not an available webup context.<br/>";
	}

	@Override
	public String execute(CommandContext ctx) {
		// Validation comes before the webup check, so malformed input gets the usage text even
		// when no webup exists.
		if (!validate(ctx.getParams())) {
			return getHelp();
		}
		if (null == ctx.getWebUpController().getWebup()) {
			return getWarning();
		}
		StringBuilder result = new StringBuilder();
		
		if (ctx.getParams().get(0).equals("get")) {
			String varName = ctx.getParams().get(1);
			String compId = ctx.getWebUpController().getWebup().getKey();
			// The optional third token names a component key. If it is unknown, only the not-found
			// line is added and compId stays the webup key; for example "var get [X] c9" with no
			// c9 evaluates in the webup context.
			if (ctx.getParams().size() == 3) {
				String c = ctx.getParams().get(2);
				TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(c);
				if (vComp == null) {
					result.append("Component ").append(c).append(" not found ").append("<br/>");
				} else {
					compId = vComp.getKey();
				}
			}
			result.append("Evaluating variable ").append(varName).append(" in context ").append(compId).append("<br/>");
			TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(compId);
			String vRet = null;
			// "*" skips expression evaluation and prints the whole variable map of the component's
			// parent variable context.
			if (varName.equals("*")) {
				vRet = TerminalPrintUtils.printMap(vComp.getParentVariableContext().getVariables(),4);
			} else {				
			   // Any other name is evaluated as an expression, so it must carry the brackets shown
			   // in the usage text.
			   vRet = vComp.evaluateExpression(varName);
			}
			if (vRet == null) {
				result.append("Variable not found!");
			} else {
				result.append(vRet);
			}
		} else if (ctx.getParams().get(0).equals("set")) {
			// validate requires a value for "set", so get(2) is always present here.
			String varName = ctx.getParams().get(1);
			String compId = ctx.getWebUpController().getWebup().getKey();
			String varValue = ctx.getParams().get(2);
			// The component key is read only when there are exactly four tokens; with five or
			// more, validate still passes but the key is ignored.
			if (ctx.getParams().size() == 4) {
				String c = ctx.getParams().get(3);
				TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(c);
				if (vComp == null) {
					result.append("Component ").append(c).append(" not found ").append("<br/>");
				} else {
					compId = vComp.getKey();
				}
			}
			result.append("Writing variable ").append(varName).append(":").append(varValue).append(" in context ").append(compId).append("<br/>");
			TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(compId);
			// After writing, the value is read back through findValue, so the echo shows what
			// lookup now resolves for that name.
			vComp.put(varName,varValue);
			String vRet = vComp.findValue(varName);
			result.append("Echo: "+vRet);
		} else if (ctx.getParams().get(0).equals("tree") && ctx.getParams().size() == 1) {
			// With no id, the walk starts at the webup component and goes downward.
			String compId = ctx.getWebUpController().getWebup().getKey();
			TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(compId);
			if (vComp == null) {
				result.append("Component ").append(compId).append(" not found ").append("<br/>");
			} else {
				result.append("Writing variables tree:");
				// Breadth-first walk from the webup down; only TelbetixUIComponent nodes are printed,
				// each with its parent variable context and its variables.
				SchedaBreadthFirstIterator iterator = 
						new SchedaBreadthFirstIterator(vComp);
				while (iterator.hasNext()) {
					IdentifiableComponent comp = iterator.next();
					if (comp instanceof TelbetixUIComponent) {
						TelbetixUIComponent vc = (TelbetixUIComponent) comp;
						result.append("<hr/>");
						result.append(TerminalPrintUtils.printComponentSimple(vc));
						// A missing parent context prints "null" and no variable map.
						result.append("--&gt").append(vc.getParentVariableContext()==null ? "null" : vc.getParentVariableContext()).append(":<br/>")
							  .append(vc.getParentVariableContext()==null ? "" : TerminalPrintUtils.printMap(vc.getParentVariableContext().getVariables(),4));
					}
				}
			}
		} else if (ctx.getParams().get(0).equals("tree") && ctx.getParams().size() == 2) {
			// With an id, the walk goes upward from that component through its chain of parent
			// variable contexts.
			String compId = ctx.getParams().get(1);
			TelbetixUIComponent vComp = ctx.getComponentManager().getIdentifiableComponentByKey(compId);
			if (vComp == null) {
				result.append("Component ").append(compId).append(" not found ").append("<br/>");
			} else {
				result.append("Writing variables tree upward from "+compId);
				// Each pass moves to the parent, prints it, then prints that parent's own parent
				// context and its variables. The starting component itself is never printed, and
				// the loop ends when a parent context is null.
				while (vComp.getParentVariableContext() != null) {
					Object varCtx = vComp.getParentVariableContext();
					result.append("<hr/>");
					if (varCtx instanceof TelbetixUIComponent) {
						vComp = (TelbetixUIComponent) varCtx;
						result.append(TerminalPrintUtils.printComponentSimple(vComp));
					} else {
						// A parent context that is not a UI component cannot be walked further, so
						// it is printed and the walk ends.
						result.append("<br/>").append(varCtx.getClass().getSimpleName())
						.append(" :<b>").append(varCtx).append("</b>");	
						break;
					}
					result.append("--&gt").append(vComp.getParentVariableContext()==null ? "null" : vComp.getParentVariableContext()).append(":<br/>")
					.append(vComp.getParentVariableContext()==null ? "" : TerminalPrintUtils.printMap(vComp.getParentVariableContext().getVariables(),4));
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * Accepts "get" with at least two parameters, "set" with at least three and "tree" with one or two; for example
	 * "var get x c1 extra" passes and the fourth token is ignored.
	 */
	private static boolean validate(List<String> params) {
		// && binds tighter than ||, so each line is one accepted alternative.
		return params.size()>=2 && params.get(0).equals("get") ||
				params.size()>=3 && params.get(0).equals("set") ||
				params.size()==1 && params.get(0).equals("tree") ||
				params.size()==2 && params.get(0).equals("tree");
	}

}
