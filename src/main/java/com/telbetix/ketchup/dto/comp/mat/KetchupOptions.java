package com.telbetix.ketchup.dto.comp.mat;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the converters of the web components' JSON take from the page and the session: the
 * context root, the component, the texts of the page and the flags of the session.
 */
public class KetchupOptions {

	private String contextRoot;

	private boolean rightClickEnabled;

	private Locale locale;

	private String mainComponentId;

	private String webUPConfigObjectSearchFun;

	private boolean sessionManagerIsMobile;

	private Map<String, List<TelbetixObject>> comboCache;

	private VariableContext variableContext;

	private boolean tooltipIsEnabled;

	private boolean loocupCompatibility;

	private final Map<String, String> translations = new HashMap<>();

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public void setRightClickEnabled(boolean rightClickEnabled) {
		this.rightClickEnabled = rightClickEnabled;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setMainComponentId(String mainComponentId) {
		this.mainComponentId = mainComponentId;
	}

	public void setWebUPConfigObjectSearchFun(String webUPConfigObjectSearchFun) {
		this.webUPConfigObjectSearchFun = webUPConfigObjectSearchFun;
	}

	public void setSessionManagerIsMobile(boolean sessionManagerIsMobile) {
		this.sessionManagerIsMobile = sessionManagerIsMobile;
	}

	public void setComboCache(Map<String, List<TelbetixObject>> comboCache) {
		this.comboCache = comboCache;
	}

	public void setVariableContext(VariableContext variableContext) {
		this.variableContext = variableContext;
	}

	public void setTooltipIsEnabled(boolean tooltipIsEnabled) {
		this.tooltipIsEnabled = tooltipIsEnabled;
	}

	public void setLoocupCompatibility(boolean loocupCompatibility) {
		this.loocupCompatibility = loocupCompatibility;
	}

	/** The texts of the page by key; the converters add theirs. */
	public Map<String, String> getTranslations() {
		return translations;
	}
}
