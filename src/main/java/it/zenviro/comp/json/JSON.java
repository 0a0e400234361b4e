package it.zenviro.comp.json;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * A JSON document (the text of its answer) in a JSON editor: its attributes Mode (default view),
 * Modes (the modes offered, separated by ";"), and Search, NavigationBar, StatusBar, History (Yes
 * shows them).
 */
public class JSON extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public JSON(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}

	/** The JSON text; "" when none. */
	public String getJson() {
		TelbetixHtm htm = (TelbetixHtm) getTelbetixDataStructure();
		return htm == null || htm.getData() == null ? "" : htm.getData().trim();
	}

	public String getMode() {
		// A blank Mode gives "view".
		return attr("Mode").isEmpty() ? "view" : attr("Mode");
	}

	public Collection<String> getModes() {
		// E.g. "view; code;;tree" gives [view, code, tree]; a blank attribute gives an empty list.
		return Arrays.stream(attr("Modes").split(";")).map(String::trim).filter(m -> !m.isEmpty()).collect(Collectors.toList());
	}

	/** The name of the page's script variable holding the editor. */
	public String getVarValue() {
		return "jso_" + getNormId();
	}

	public boolean isSearchEnabled() {
		// These four options are on only when their attribute is set as a flag.
		return flag("Search");
	}

	public boolean isNavBarEnabled() {
		return flag("NavigationBar");
	}

	public boolean isStaBarEnabled() {
		return flag("StatusBar");
	}

	public boolean isHistoryEnabled() {
		return flag("History");
	}
}
