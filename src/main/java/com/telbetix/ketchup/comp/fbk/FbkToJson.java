/*
 * Serializes a loaded feedback component to JSON. It fills KetchupOptions from the servlet context
 * path, the injected right-click flag, configuration, session and combo cache, plus the
 * component's own locale and key, then hands both to the feedback converter and writes the
 * resulting DTO with JSON-B.
 */
package com.telbetix.ketchup.comp.fbk;

import com.telbetix.annotation.ComboCache;
import com.telbetix.annotation.RightClickEnabled;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupFeedback2DTOConverter;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.fbk.FBK;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.servlet.ServletContext;

@Named
@RequestScoped
public class FbkToJson {

	@Inject
	private KetchupFeedback2DTOConverter feedbackConverter;
	@Inject
	@RightClickEnabled
	private boolean rightClickEnabled;
	@Inject
	private WebUPConfig config;
	@Inject
	private SessionManager sessionManager;
	@Inject
	@ComboCache
	private Map<String, List<TelbetixObject>> comboCache;
	@Inject
	private ServletContext servletContext;

	public String toJson(FBK fbk) {
		// Null or unloaded input returns an empty JSON object, not null.
		if (fbk != null && fbk.isLoaded()) { 

			KetchupOptions options = new KetchupOptions();
			options.setContextRoot(servletContext.getContextPath());
			options.setRightClickEnabled(rightClickEnabled);
			options.setLocale(fbk.getWebup().getLocale());
			options.setMainComponentId(fbk.getKey());
			options.setWebUPConfigObjectSearchFun(config.getObjectSearchFun());
			options.setSessionManagerIsMobile(sessionManager.isMobile());
			options.setComboCache(comboCache);
			// The component is passed as the variable context as well as being the object
			// converted.
			options.setVariableContext(fbk);

			// A new Jsonb instance is built on each call.
			Jsonb jsonb = JsonbBuilder.create();
			return jsonb.toJson(feedbackConverter.convert(fbk, options));
		}
		return "{}";
	}

}
