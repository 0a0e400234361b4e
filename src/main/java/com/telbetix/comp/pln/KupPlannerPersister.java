/*
 * Turns a planner's client-side state, sent as JSON, into stored settings. Gson parses the state
 * into a config DTO. The show-secondary-dates flag is written into a temporary setup entry taken
 * from the in-use setup. View mode, filters and scroll offsets are copied onto the planner's
 * unsetupped attributes: each is set when the config has it and removed otherwise. Finally the
 * entry becomes the planner's default setup, and the DAO applies the planner's setup.
 */
package com.telbetix.comp.pln;

import com.google.gson.Gson;
import com.telbetix.comp.pln.dao.PlannerDAOTelbetix;
import com.telbetix.ketchup.dto.comp.pln.KetchupPlannerConfigDTO;
import com.telbetix.setup.wizard.SetupWizardUtils;

import it.zenviro.comp.pln.Planner;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;

public class KupPlannerPersister {

	public static void persist(String state, Planner planner, PlannerDAOTelbetix plannerDAO) {
    // The state must be JSON that matches KetchupPlannerConfigDTO. The controller calls this
    // method only with a non-null state.
    KetchupPlannerConfigDTO config = new Gson().fromJson(state, KetchupPlannerConfigDTO.class);
    SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(planner);
    // The flag is stored as "Yes" or "No" through the Boolean overload. A null flag leaves any
    // existing value in the entry untouched.
    persistAttribute(se, SetupFieldType.PLN_SHOW_SEC_DATES, config.isShowSecondaryDates());
    if (config.getViewMode() != null) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.viewMode, config.getViewMode());
    } else {
      planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.viewMode);
    }
    if (config.getDetailFilter() != null) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.detailFilter, config.getDetailFilter());
    } else {
      planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.detailFilter);
    }
    if (config.getTaskFilter() != null) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.taskFilter, config.getTaskFilter());
    } else {
      planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.taskFilter);
    }

    // Only positive offsets are kept. An offset of 0, a negative one or a missing one all remove
    // the attribute, so a view scrolled back to the origin stores nothing.
    if (config.getDetailInitialScrollX() != null && config.getDetailInitialScrollX() > 0) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.detailInitialScrollX, config.getDetailInitialScrollX());
    } else {
			planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.detailInitialScrollX);
    }

    if (config.getDetailInitialScrollY() != null && config.getDetailInitialScrollY() > 0) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.detailInitialScrollY, config.getDetailInitialScrollY());
    } else {
			planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.detailInitialScrollY);
    }
    
    if (config.getTaskInitialScrollX() != null && config.getTaskInitialScrollX() > 0) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.taskInitialScrollX, config.getTaskInitialScrollX());
    } else {
			planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.taskInitialScrollX);
    }

    if (config.getTaskInitialScrollY() != null && config.getTaskInitialScrollY() > 0) {
      planner.setUnsetuppedAttribute(Planner.unsettupped_attribute.taskInitialScrollY, config.getTaskInitialScrollY());
    } else {
			planner.removeUnsetuppedAttribute(Planner.unsettupped_attribute.taskInitialScrollY);
    }

    // The edited entry is installed as the default before the DAO applies the planner's setup, so
    // the new flag is in place when the setup is applied.
    planner.setDefaultSetup(se);
    plannerDAO.applySetup(planner, planner.getSetup(), true);
  }
  
	private static void persistAttribute(SetupEntry se, SetupFieldType type, Integer value) {
    if (value != null) {
			// Integers are stored as decimal text, so 120 becomes "120".
			persistAttribute(se, type, value.toString());
    }
  }
	
	private static void persistAttribute(SetupEntry se, SetupFieldType type, Boolean value) {
    if (value != null) {
			persistAttribute(se, type, value ? "Yes" : "No");
    }
  }
	
	private static void persistAttribute(SetupEntry se, SetupFieldType type, String value) {
    if (value != null) {
      // Values are keyed by the field type's name and replace any earlier value. Null values never
      // reach this line, so they keep the previous setting.
      se.getAttributes().put(type.getName(), value);
    }
  }
}
