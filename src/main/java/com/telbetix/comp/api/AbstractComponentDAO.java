/*
 * Loads a component from the answer to its FUN. load evaluates the FUN and reuses an answer kept
 * in the long-FUN cache when it is of the component's data class; otherwise it asks the gateway.
 * It then hands the answer to answered, which fires one message event per message and runs the
 * answer's assignments. update, applySetup and switchTo all end in load, so each of them reloads
 * the component.
 */
package com.telbetix.comp.api;

import com.google.common.cache.Cache;
import com.telbetix.event.ComponentRemovedEvent;
import com.telbetix.event.MessageEvent;
import com.telbetix.interpreter.assignments.FUNUtilities;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.webui.ComponentRemoved;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Loads a component by sending its FUN, with its variables put in, through the gateway: the
 * component takes the answer, its messages show and its assignments run.
 */
public abstract class AbstractComponentDAO<T extends BasicTelbetixUIComponent> implements ComponentDAO<T>, Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private TelbetixServiceGateway gateway;

	@Inject
	private Event<MessageEvent> messageEvent;

	@Inject
	@ComponentRemoved
	private Event<ComponentRemovedEvent> componentRemovedEvent;

	/** The answers of long FUNs kept for the session (LongFunController), by FUN. */
	@Inject
	private Instance<Cache<String, TelbetixDataStructure>> longFunCache;

	protected TelbetixServiceGateway getGateway() {
		return gateway;
	}

	/** A new component of the kind the FUN names, not loaded. */
	@SuppressWarnings("unchecked")
	public T buildComponent(String fun) {
		// The component's kind comes from the FUN's program; a program naming no known kind gives
		// an EXD component.
		ComponentType type = ComponentType.fromFunComponentName(new FUNParser().parse(fun).getProgramma()).orElse(ComponentType.EXD);
		T comp = (T) type.newComponent(Scheda.newKey(type.name()));
		comp.setFun(fun);
		return comp;
	}

	@Override
	public T load(T comp, Webup webup) {
		comp.setWebup(webup);
		// The FUN may hold expressions, so it is evaluated against the component first; a null or
		// blank result skips loading, yet the component is still marked loaded below.
		String fun = comp.evaluateExpression(comp.getFun());
		if (fun != null && !fun.trim().isEmpty()) {
			// With no cache bean resolvable, data starts as null and the gateway is asked.
			TelbetixDataStructure data = longFunCache.isResolvable()
					? longFunCache.get().getIfPresent(FUNUtilities.removeWebupattributesFromSS(new FUNParser().parse(fun).toString())) : null;
			// isInstance is false for null, so both a cache miss and a kept answer of another
			// class fall through to the gateway.
			if (!comp.getDataClass().isInstance(data)) {
				data = gateway.get(comp.getDataClass(), fun);
			}
			comp.setTelbetixDataStructure(data);
			answered(comp, data);
		}
		comp.setLoaded(true);
		return comp;
	}

	/** Shows the messages of the answer and runs its assignments. */
	protected void answered(TelbetixUIComponent comp, TelbetixDataStructure data) {
		// Only tables and FBK data carry messages, and tree nodes carry only variables; any other
		// answer fires nothing and assigns nothing.
		List<TelbeTixMessage> messages = null;
		TelbetixVariables variables = null;
		if (data instanceof TelbetixTableImpl) {
			messages = ((TelbetixTableImpl) data).getMessages();
			variables = ((TelbetixTableImpl) data).getVariables();
		} else if (data instanceof FBKData) {
			messages = ((FBKData) data).getMessages();
			variables = ((FBKData) data).getVariables();
		} else if (data instanceof TelbetixTreeNode) {
			variables = ((TelbetixTreeNode) data).getVariables();
		}
		showMessages(comp, messages);
		// Assignments run only on basic components, and only when the answer had variables.
		if (variables != null && comp instanceof BasicTelbetixUIComponent) {
			((BasicTelbetixUIComponent) comp).executeAssignments(variables);
		}
	}

	/**
	 * Fires one event per message, in list order, each naming the component; a null list fires
	 * none.
	 */
	protected void showMessages(TelbetixUIComponent comp, List<TelbeTixMessage> messages) {
		if (messages != null) {
			for (TelbeTixMessage message : messages) {
				MessageEvent event = new MessageEvent();
				event.setTelbetixMessage(message);
				event.setComponent(comp);
				messageEvent.fire(event);
			}
		}
	}

	@Override
	public void update(T comp) {
		// The old data is cleared first, and the component reloads with the page it already has.
		comp.clear();
		load(comp, comp.getWebup());
	}

	@Override
	public void applySetup(T comp, Setup setup) {
		comp.setSetup(setup);
		// The temporary entry of the setup (the setup wizard's) is the one in use.
		SetupEntry temp = Setup.getSetupEntryByName(setup.getAllSetupEntries(comp.getComponentType().getSetupKey()), SetupEntry.TEMP_NAME);
		// Without a temporary entry, the default setup stays as it was.
		if (temp != null) {
			comp.setDefaultSetup(temp);
		}
		update(comp);
	}

	@Override
	public void switchTo(T fromComp, T newComp) {
		// The new component inherits the old one's FUN, setup, parent and section, and its
		// attributes are overwritten where keys clash.
		newComp.setFun(fromComp.getFun());
		newComp.setSetup(fromComp.getSetup());
		newComp.getAttributes().putAll(fromComp.getAttributes());
		newComp.setParent(fromComp.getParent());
		newComp.setSection(fromComp.getSection());
		Webup webup = fromComp.getWebup();
		// The new component takes the old one's place: at the same index in its section, or, with
		// no section, as the page's main component when the old one held that place.
		if (fromComp.getSection() != null) {
			List<TelbetixUIComponent> siblings = fromComp.getSection().getComponents();
			siblings.set(siblings.indexOf(fromComp), newComp);
		} else if (webup != null && webup.getComponent() == fromComp) {
			webup.setComponent(newComp);
			List<TelbetixUIComponent> history = webup.getHistory();
			// Only the last history entry is swapped, and only when it is the very same old
			// object.
			if (!history.isEmpty() && history.get(history.size() - 1) == fromComp) {
				history.set(history.size() - 1, newComp);
			}
		}
		// The removal event is fired before the new component loads.
		componentRemovedEvent.fire(new ComponentRemovedEvent(fromComp));
		load(newComp, webup);
	}

	/** Forgets the component's data and the setup in use, before another setup applies. */
	public void reset(T comp) {
		// Unlike update, nothing is reloaded here; the next setup applied triggers the load.
		comp.clear();
		comp.getDefaultSetup().clear();
	}
}
