package com.telbetix.data.api;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;

import java.util.Arrays;
import java.util.Optional;

/** Builds components apart from the page, for the FUNs run on their behalf. */
public class TelbetixFacade {

	/** A component of the kind of that screen tag with that FUN, on the page, not loaded; empty for an unknown kind. */
	public Optional<BasicTelbetixUIComponent> buildComponent(Webup webup, String fun, String xmlTagName) {
		// Takes the first kind whose tag equals the name exactly, case included.
		return Arrays.stream(ComponentType.values()).filter(t -> t.getXMLTagName().equals(xmlTagName)).findFirst().map(t -> {
			// Keyed by Scheda.newKey on the kind's name, as DynamismManager keys the components it
			// builds.
			BasicTelbetixUIComponent comp = t.newComponent(Scheda.newKey(t.name()));
			comp.setFun(fun);
			comp.setWebup(webup);
			return comp;
		});
	}
}
