/*
 * Applies a box state sent as JSON to a Box, and writes single setup attributes into a SetupEntry
 * as strings.
 */
package com.telbetix.comp.box;

import com.google.gson.Gson;
import com.telbetix.comp.box.dao.BoxDAOTelbetix;
import com.telbetix.ketchup.dto.comp.box.KupBoxConfigDTO;
import com.telbetix.setup.wizard.SetupWizardUtils;

import it.zenviro.comp.box.Box;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;

public class KupBoxPersister {

    public static void persist(String state, Box box, BoxDAOTelbetix boxDAO) {
    	KupBoxConfigDTO config = new Gson().fromJson(state, KupBoxConfigDTO.class);
    	SetupWizardUtils.getSetupTempFromInUse(box);
    	// Null fields and negative paging numbers keep the box's current values, while zero is
    	// applied.
    	if (config.getSortBy() != null) {
    		box.setSortBy(config.getSortBy());
    	}
    	if (config.getGlobalFilterValue() != null) {
    		box.setGlobalFilter(config.getGlobalFilterValue());
    	}
    	if (config.getPageSelected() >= 0) {
    		box.setPageSelected(config.getPageSelected());
    	}
    	if (config.getRowsPerPage() >= 0) {
    		box.setRowsPerPage(config.getRowsPerPage());
    	}
    }

	/**
	 * Booleans are stored as "Yes" or "No", and null stores nothing.
	 */
	private static void persistAttribute(SetupEntry se, SetupFieldType type, Boolean value) {
		if (value != null) {
			persistAttribute(se, type, value ? "Yes" : "No");
		}
	}

	private static void persistAttribute(SetupEntry se, SetupFieldType type, String value) {
		if (value != null) {
			// The value is keyed by the field type's name and replaces any earlier value under
			// that name.
			se.getAttributes().put(type.getName(), value);
		}
	}
}
