package it.zenviro.dyn;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An action of a component: on an event, the FUN to run, with the implicit variables of what was
 * acted on (the object's T1, P1, K1 and D1, a row's cells by column code), the assignments to run
 * first, the condition that enables it and the components it targets.
 */
public class Dynamism implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixUIComponent owner;

	private String exec;

	private String event = "";

	private String enabled;

	private final List<String> targets = new ArrayList<>();

	private final Map<String, String> implicitVariables = new HashMap<>();

	private TelbetixVariables variables = new TelbetixVariables();

	public Dynamism(TelbetixUIComponent owner) {
		this.owner = owner;
	}

	/** A Dynamism element: Event, Exec, Enabled, Targets (keys separated by |) and its Variables. */
	public static Dynamism fromXml(Element e, TelbetixUIComponent owner) {
		Dynamism d = new Dynamism(owner);
		// A missing Event attribute reads as "", so event is never null from XML. A missing Exec
		// or Enabled stays null, which means nothing to run and no condition.
		d.event = e.getAttribute("Event");
		d.exec = e.hasAttribute("Exec") ? e.getAttribute("Exec") : null;
		d.enabled = e.hasAttribute("Enabled") ? e.getAttribute("Enabled") : null;
		if (!e.getAttribute("Targets").isEmpty()) {
			// Empty keys between separators are kept, e.g. "A||B" gives A, "", B. Trailing empty
			// keys are dropped by split.
			d.targets.addAll(Arrays.asList(e.getAttribute("Targets").split("\\|")));
		}
		d.variables = TelbetixVariables.fromXml(e);
		return d;
	}

	/** A copy of this dynamism, without implicit variables, for one run. */
	public Dynamism copy() {
		Dynamism d = new Dynamism(owner);
		d.exec = exec;
		d.event = event;
		d.enabled = enabled;
		d.targets.addAll(targets);
		// The variables are shared with the original, not copied. Targets go into a new list and
		// implicit variables start empty, so one run's values do not carry into the next.
		d.variables = variables;
		return d;
	}

	public TelbetixUIComponent getOwner() {
		return owner;
	}

	public Dynamism exec(String fun) {
		this.exec = fun;
		return this;
	}

	public String getExec() {
		return exec;
	}

	public String getEvent() {
		return event;
	}

	/** The condition: an expression that must give neither "", "0", "no" nor "false"; or a=b, a<>b. */
	public String getEnabled() {
		return enabled;
	}

	public List<String> getTargets() {
		return targets;
	}

	public TelbetixVariables getVariables() {
		return variables;
	}

	public Map<String, String> getImplicitVariables() {
		return implicitVariables;
	}

	/** T1, P1, K1 and D1 of the object. */
	public Dynamism implicitVariables(TelbetixObject so) {
		return implicitVariables("", so);
	}

	/** T1, P1, K1 and D1 of the object, after the prefix. */
	public Dynamism implicitVariables(String prefix, TelbetixObject so) {
		if (so != null) {
			implicitVariables.put(prefix + "T1", so.getTipo());
			implicitVariables.put(prefix + "P1", so.getParametro());
			implicitVariables.put(prefix + "K1", so.getCodice());
			implicitVariables.put(prefix + "D1", so.getTesto());
		}
		return this;
	}

	/** Each cell's code under its column code. */
	public Dynamism implicitVariables(Map<String, TelbetixObject> row) {
		if (row != null) {
			// A null cell gives "", so the column's variable is still set and hides an owner
			// variable of the same name.
			row.forEach((k, v) -> implicitVariables.put(k, v == null ? "" : v.getCodice()));
		}
		return this;
	}

	public Dynamism implicitVariables(Row row) {
		return row == null ? this : implicitVariables(row.toTelbetixObjectMap());
	}

	/** The node's object and row. */
	public Dynamism implicitVariables(TelbetixTreeNode node) {
		if (node != null) {
			// The row goes in after the object, so a column coded T1, P1, K1 or D1 overwrites the
			// object's value.
			implicitVariables(node.getUserObject());
			implicitVariables(node.getRow());
		}
		return this;
	}

	/** The implicit variables over the owner's variables. */
	public VariableContext context() {
		return new VariableContext() {

			@Override
			public Map<String, String> getVariables() {
				// The live map, not a copy: variables added after context() is called are still
				// seen.
				return implicitVariables;
			}

			@Override
			public VariableContext getParentVariableContext() {
				return owner;
			}

			@Override
			public void setParentVariableContext(VariableContext parent) {
				// The parent is always the owner; trying to rebind it throws.
				throw new UnsupportedOperationException();
			}
		};
	}

	/** Whether the condition holds, evaluated with the implicit variables over the owner's. */
	public boolean checkEnabled() {
		// No condition, or a blank one, always enables.
		if (enabled == null || enabled.trim().isEmpty()) {
			return true;
		}
		// The expression is evaluated first and the result compared afterwards: a result of
		// "CLI=CLI" is true, and "CLI<>CLI" is false.
		String value = context().evaluateExpression(enabled).trim();
		// <> is looked for before =, and only the first marker counts, so "a<>b=c" compares a with
		// "b=c". Both sides are trimmed.
		int ne = value.indexOf("<>");
		if (ne >= 0) {
			return !value.substring(0, ne).trim().equals(value.substring(ne + 2).trim());
		}
		int eq = value.indexOf('=');
		if (eq >= 0) {
			return value.substring(0, eq).trim().equals(value.substring(eq + 1).trim());
		}
		// Without a comparison, anything except blank, 0, no or false (in any case) enables; "00"
		// and "off" both enable.
		return !(value.isEmpty() || "0".equals(value) || "no".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value));
	}

	/** The FUN text with the implicit variables and the owner's put in. */
	public String evaluatedExec() {
		return exec == null ? null : context().evaluateExpression(exec);
	}

	@Override
	public String toString() {
		return "Dynamism(" + event + ": " + exec + ")";
	}
}
