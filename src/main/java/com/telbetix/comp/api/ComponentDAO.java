package com.telbetix.comp.api;

import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.reader.Setup;

/**
 * Loads the components of a kind with the answers of their FUNs.
 */
public interface ComponentDAO<T> {

	/** Loads the component's data for the page; the component. */
	T load(T comp, Webup webup);

	/** Loads the component again, after its FUN changed. */
	void update(T comp);

	/** Loads the component again with another setup. */
	void applySetup(T comp, Setup setup);

	/** Puts the new component in the place of the other and loads it with the other's FUN. */
	void switchTo(T fromComp, T newComp);
}
