package com.telbetix.comp.api;

import com.telbetix.data.ComponentManager;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.event.TelbetixVariablesEvent;
import com.telbetix.fun.FunHelper;
import com.telbetix.webui.ActionsExecute;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * The common part of the controllers of the components: running dynamisms, finding components,
 * running assignments and actions, opening an object's popup.
 */
public abstract class ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private DynamismManager dynamismManager;

	@Inject
	private ComponentManager componentManager;

	@Inject
	@ActionsExecute
	private Event<TelbetixUIComponent> actionsExecute;

	@Inject
	private Event<TelbetixVariablesEvent> variablesEvent;

	protected DynamismManager getDynamismManager() {
		return dynamismManager;
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	/** Runs the assignments on the component, and logs them. */
	public void executeAndLogAssignments(TelbetixUIComponent comp, TelbetixVariables variables) {
		// Does nothing for other kinds of component or without variables. The event fires only
		// after the assignments ran.
		if (comp instanceof BasicTelbetixUIComponent && variables != null) {
			((BasicTelbetixUIComponent) comp).executeAssignments(variables);
			variablesEvent.fire(new TelbetixVariablesEvent(comp, comp, variables));
		}
	}

	/** Runs the component's actions, when it has some. */
	public void manageActions(TelbetixUIComponent comp) {
		// No event is fired for a null or empty action list.
		if (comp.getActions() != null && !comp.getActions().isEmpty()) {
			actionsExecute.fire(comp);
		}
	}

	/** Opens the popup of the object in a dialog. */
	public void popupRequested(TelbetixUIComponent comp, TelbetixObject obj) {
		popupRequested(comp, obj, null);
	}

	/** Opens the popup of the object, of that row, in a dialog. */
	public void popupRequested(TelbetixUIComponent comp, TelbetixObject obj, Row row) {
		// The object's canonical form fills the popup FUN's placeholder under MessageFormat's
		// rules, and G(POP) is appended. obj must not be null.
		String fun = MessageFormat.format(FunHelper.POPUP_INIT_FUN.getFun(), obj.getCanonicalForm()) + " G(POP)";
		// row is null when called from the two-argument form.
		getDynamismManager().execute(new Dynamism(comp).implicitVariables(obj).implicitVariables(row).exec(fun));
	}

	/** The id of the component's widget in the page; null when the page names none. */
	public String getId() {
		// Subclasses whose page names the widget return its id.
		return null;
	}
}
