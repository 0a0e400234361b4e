package com.telbetix.ketchup.config;

import com.telbetix.annotation.ComboCache;
import com.telbetix.annotation.RightClickEnabled;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

/**
 * What the web components' JSON takes from the session: the combo lists already loaded, and
 * whether the right click opens an object's popup.
 */
@SessionScoped
public class KetchupProducer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One cache per session. ConcurrentHashMap lets concurrent requests of a session share it, and
	 * it rejects null keys and values.
	 */
	private final Map<String, List<TelbetixObject>> comboCache = new ConcurrentHashMap<>();

	@Inject
	private WebUPConfig config;

	@Produces
	@ComboCache
	public Map<String, List<TelbetixObject>> getComboCache() {
		return comboCache;
	}

	/**
	 * Producers without a scope are dependent, so the setting is read again at each injection.
	 */
	@Produces
	@RightClickEnabled
	public boolean isRightClickEnabled() {
		return config.isRightButtonEnabled();
	}
}
