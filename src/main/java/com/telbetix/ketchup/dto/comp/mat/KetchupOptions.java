/*
 * Carries page settings into each converter call as a parameter, set through plain setters with no
 * checks. The feedback, dashboard, tree, organization-chart and action converters accept it
 * without reading it. The full tooltip's create copies the translations into its own map at that
 * moment, so entries added later do not reach that tooltip.
 */
package com.telbetix.ketchup.dto.comp.mat;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the converters to web-component JSON need to know of the page: the context root of the
 * links, the language, the variables, the switches of the configuration and the translations.
 */
public class KetchupOptions {

	/**
	 * Starts empty rather than null, so putting it in front of a path while unset gives the path
	 * itself.
	 */
	private String contextRoot = "";

	/**
	 * This flag and the other primitive flags start false when never set.
	 */
	private boolean rightClickEnabled;

	/**
	 * Null until set, so a reader must allow for no locale.
	 */
	private Locale locale;

	private String mainComponentId;

	private String webUPConfigObjectSearchFun;

	private boolean sessionManagerIsMobile;

	/**
	 * Null until set; the map and its lists are stored as given, with no copy.
	 */
	private Map<String, List<TelbetixObject>> comboCache;

	private VariableContext variableContext;

	private boolean tooltipIsEnabled;

	private boolean loocupCompatibility;

	/**
	 * Final with no setter, so one map lasts as long as these options and entries go in through
	 * the getter. A HashMap keeps no order, unlike the LinkedHashMap the full tooltip copies the
	 * entries into.
	 */
	private final Map<String, String> translations = new HashMap<>();

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public boolean isRightClickEnabled() {
		return rightClickEnabled;
	}

	public void setRightClickEnabled(boolean rightClickEnabled) {
		this.rightClickEnabled = rightClickEnabled;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getMainComponentId() {
		return mainComponentId;
	}

	public void setMainComponentId(String mainComponentId) {
		this.mainComponentId = mainComponentId;
	}

	public String getWebUPConfigObjectSearchFun() {
		return webUPConfigObjectSearchFun;
	}

	public void setWebUPConfigObjectSearchFun(String webUPConfigObjectSearchFun) {
		this.webUPConfigObjectSearchFun = webUPConfigObjectSearchFun;
	}

	public boolean isSessionManagerIsMobile() {
		return sessionManagerIsMobile;
	}

	public void setSessionManagerIsMobile(boolean sessionManagerIsMobile) {
		this.sessionManagerIsMobile = sessionManagerIsMobile;
	}

	public Map<String, List<TelbetixObject>> getComboCache() {
		return comboCache;
	}

	public void setComboCache(Map<String, List<TelbetixObject>> comboCache) {
		this.comboCache = comboCache;
	}

	public VariableContext getVariableContext() {
		return variableContext;
	}

	public void setVariableContext(VariableContext variableContext) {
		this.variableContext = variableContext;
	}

	public boolean isTooltipIsEnabled() {
		return tooltipIsEnabled;
	}

	public void setTooltipIsEnabled(boolean tooltipIsEnabled) {
		this.tooltipIsEnabled = tooltipIsEnabled;
	}

	public boolean isLoocupCompatibility() {
		return loocupCompatibility;
	}

	public void setLoocupCompatibility(boolean loocupCompatibility) {
		this.loocupCompatibility = loocupCompatibility;
	}

	/** The texts of the web components by key; filled by the converters. */
	public Map<String, String> getTranslations() {
		// Returns the map itself, so a put on the result changes these options.
		return translations;
	}
}
