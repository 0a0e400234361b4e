package com.telbetix.setup.wizard;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;

/**
 * Helpers of the setup wizard.
 */
public final class SetupWizardUtils {

	private SetupWizardUtils() {
	}

	/**
	 * The temporary setup of the component: the one in use when it is temporary, else a new one
	 * with the attributes of the setup in use (or of the component's default setup).
	 */
	public static SetupEntry getSetupTempFromInUse(BasicTelbetixUIComponent comp) {
		SetupEntry inUse = comp.getDefaultSetup().get(comp.getComponentType().getSetupKey());
		if (inUse == null) {
			inUse = Setup.getSetupEntryByName(comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()), Setup.DEFAULT_NAME);
		}
		if (inUse != null && inUse.isTempSetup()) {
			return inUse;
		}
		SetupEntry temp = new SetupEntry(SetupEntry.TEMP_NAME);
		if (inUse != null) {
			temp.getAttributes().putAll(inUse.getAttributes());
		}
		return temp;
	}
}
