package com.telbetix.setup.wizard;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.UITelbetixTable;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Column;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Helpers of the setup wizard and of the changes the page makes to a component's setup.
 */
public final class SetupWizardUtils {

	private SetupWizardUtils() {
	}

	/**
	 * The component's temporary setup entry: the one in use when it is temporary, else the one of
	 * its setup, else a new one made of a copy of the attributes in use (the entry in use, else the
	 * definition's default entry), added to the component's setup.
	 */
	public static SetupEntry getSetupTempFromInUse(BasicTelbetixUIComponent comp) {
		// Makes sure there is a setup for the new temporary entry to be added to below.
		if (comp.getSetup() == null) {
			comp.setSetup(new Setup());
		}
		SetupKey key = comp.getComponentType().getSetupKey();
		// A temporary entry already in use is returned as it is, without looking at the setup's
		// entries.
		if (comp.getDefaultSetup().get(key) != null && comp.getDefaultSetup().get(key).isTempSetup()) {
			return comp.getDefaultSetup().get(key);
		}
		// The new entry is added to this list, and it reaches the component's setup only if this
		// list is the setup's own.
		List<SetupEntry> entries = comp.getSetup().getAllSetupEntries(key);
		SetupEntry temp = Setup.getSetupEntryByName(entries, SetupEntry.TEMP_NAME);
		if (temp == null) {
			temp = new SetupEntry(SetupEntry.TEMP_NAME);
			SetupEntry inUse = comp.getDefaultSetup().get(key);
			// When the component has no entry in use, the setup's default entry gives the
			// attributes.
			if (inUse == null) {
				inUse = Setup.getSetupEntryByName(entries, Setup.DEFAULT_NAME);
			}
			// With neither an entry in use nor a default one, the temporary entry starts with no
			// attributes.
			if (inUse != null) {
				temp.getAttributes().putAll(inUse.getAttributes());
			}
			entries.add(temp);
		}
		return temp;
	}

	/**
	 * The columns of the table as choices of a field (code, and its header as text), those whose
	 * object class begins with the filter when one is given.
	 */
	public static List<TelbetixObject> getComboValuesFromTelbetixTable(UITelbetixTable data, InputField field, String columnObjFilter) {
		// A null or empty filter keeps every column. Filter "V" keeps columns of object "V1" or
		// "VV" but not "AV". The columns keep their table order.
		return data.getColumns().stream().filter(c -> columnObjFilter == null || columnObjFilter.isEmpty() || c.getOgg().startsWith(columnObjFilter))
				.map(SetupWizardUtils::choice).collect(Collectors.toList());
	}

	private static TelbetixObject choice(Column c) {
		// The first two parts are empty and the column code goes last. The header becomes the
		// choice's text.
		TelbetixObject so = new TelbetixObject("", "", c.getCode());
		so.setTesto(c.getText());
		return so;
	}
}
