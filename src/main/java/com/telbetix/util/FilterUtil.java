/*
 * Filter tags are shown only for a non-null component with a filter button, unless the component
 * or the configuration hides them.
 */
package com.telbetix.util;

import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class FilterUtil {

	public static boolean displayFilterTags(BasicTelbetixUIComponent comp, WebUPConfig webUPConfig) {
		if (comp != null && comp.hasFilterButton()) {
			if (comp.isHideObjFilters()) {
				return false;
			}
			if (webUPConfig.isHideF13filter()) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

}
