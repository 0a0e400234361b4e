package com.telbetix.comp.matrix.filter;

import com.telbetix.webui.ComponentDestroyed;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retains a map linking matrices with the telbetix components for which they have
 * been created as filters to keep the filter tags associated with them within
 * the filter based toolbar
 */
@ViewScoped
public class MatrixFilterManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(MatrixFilterManager.class);

	private final Map<String, BasicTelbetixUIComponent> map = new HashMap<>();

	@Inject
	@FilterTagUpdate
	private Event<BasicTelbetixUIComponent> filterTagUpdate;

	/**
	 * Resets filters on the matrix once a component has been destroyed, then
	 * causes the toolbar to be updated with a filter tag update notification
	 */
	public void onComponentRemoved(@Observes @ComponentDestroyed TelbetixUIComponent c) {
		BasicTelbetixUIComponent m = getMap().get(c.getKey());
		if (m != null) {
			LOGGER.trace("*** Updating toolbar for: {}", m);
			// Clearing tags and flagging the filter as modified lets toolbar observers of the
			// update event drop the stale tags.
			m.setFilterTags(null);
			m.setFilterModified(true);
			getFilterTagUpdate().fire(m);
			// The key is kept with a null value rather than removed; a later get still yields
			// null, so a repeated destroy event is a no-op.
			getMap().put(c.getKey(), null);
		}
	}

	/**
	 * Signals that a new filter is created on a component
	 */
	public void onNewFilter(@Observes @NewFilter BasicTelbetixUIComponent c) {
		LOGGER.trace("*** Managing new filter for: {}", c);
		// Keyed by the active component at the time the filter is created, not by the filter
		// component itself; a second filter on the same component replaces the first.
		getMap().put(c.getWebup().getActiveComponent().getKey(), c);
	}

	private Map<String, BasicTelbetixUIComponent> getMap() {
		return map;
	}

	Event<BasicTelbetixUIComponent> getFilterTagUpdate() {
		return filterTagUpdate;
	}

}
