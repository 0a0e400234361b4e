package it.zenviro.setup;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

/**
 * One attribute the setup wizard can set on a kind of component: its name and its choices. The
 * wizard's form says how its field shows, and no attribute is kept for developers or takes its
 * choices from the component's data.
 */
public class SetupField {

	private final String name;

	/**
	 * Null until setComboValues is called; the list is kept as given.
	 */
	private List<TelbetixObject> comboValues;

	public SetupField(String name) {
		this.name = name;
	}

	/** The attribute's name. */
	public String getName() {
		return name;
	}

	/**
	 * These getters give the same answer for every field: not developer-only, and no graphic
	 * component, extension, data choices or column filter.
	 */
	public boolean isDevModeOnly() {
		return false;
	}

	public String getGraphComp() {
		return null;
	}

	public String getExt() {
		return null;
	}

	public boolean isComboValuesFromData() {
		return false;
	}

	public String getColumnObjFilter() {
		return null;
	}

	public List<TelbetixObject> getComboValues() {
		return comboValues;
	}

	public void setComboValues(List<TelbetixObject> comboValues) {
		this.comboValues = comboValues;
	}
}
