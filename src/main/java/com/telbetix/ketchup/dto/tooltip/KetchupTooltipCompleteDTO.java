package com.telbetix.ketchup.dto.tooltip;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The whole tooltip of an object in JSON: the key of the component it belongs to, the tooltip,
 * the details, the texts of the page and whether the object can be opened.
 */
public class KetchupTooltipCompleteDTO {

	private String compKey;

	private KetchupTooltipDTO tooltip;

	private KetchupTooltipDetailDTO detail;

	private final Map<String, String> translations = new LinkedHashMap<>();

	private boolean objectNavigation;

	private boolean isWebupMenuAcc;

	/** Fills itself with the parts. */
	public void create(String compKey, KetchupTooltipDTO tooltip, KetchupTooltipDetailDTO detail, KetchupOptions options,
			boolean objectNavigationEnabled) {
		this.compKey = compKey;
		this.tooltip = tooltip;
		this.detail = detail;
		// Copies the texts as they are now; texts added to the options later are not seen here.
		this.translations.putAll(options.getTranslations());
		this.objectNavigation = objectNavigationEnabled;
		// tooltip must not be null, and convert returns null for a table without rows. The flag is
		// set both here and on the tooltip.
		tooltip.setObjectNavigation(objectNavigationEnabled);
	}

	public String getCompKey() {
		return compKey;
	}

	public KetchupTooltipDTO getTooltip() {
		return tooltip;
	}

	public KetchupTooltipDetailDTO getDetail() {
		return detail;
	}

	public Map<String, String> getTranslations() {
		return translations;
	}

	public boolean isObjectNavigation() {
		return objectNavigation;
	}

	public boolean getIsWebupMenuAcc() {
		return isWebupMenuAcc;
	}

	public void setIsWebupMenuAcc(boolean isWebupMenuAcc) {
		this.isWebupMenuAcc = isWebupMenuAcc;
	}
}
