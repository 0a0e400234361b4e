/*
 * Serializes a loaded organigram to JSON. It assembles KetchupOptions from the servlet context
 * path, right-click flag, configuration, session, controller and combo cache plus the organigram's
 * locale and key, has the organigram converter build a DTO, and writes it with JSON-B. Unloaded or
 * null input yields an empty JSON object.
 */
package com.telbetix.ketchup.comp.ogn;

import com.telbetix.annotation.ComboCache;
import com.telbetix.annotation.RightClickEnabled;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupOgn2DTOConverter;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.WebUpController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.organigram.Organigram;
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
public class OrganigramToJson {

	@Inject
	private KetchupOgn2DTOConverter ognConverter;
	@Inject
	@RightClickEnabled
	private boolean rightClickEnabled;
	@Inject
	private WebUPConfig config;
	@Inject
	private SessionManager sessionManager;
	@Inject
	private WebUpController webUpController;
	@Inject
	@ComboCache
	private Map<String, List<TelbetixObject>> comboCache;
	@Inject
	private ServletContext servletContext;

	public String toJson(Organigram ogn) {
		if (ogn != null && ogn.isLoaded()) {

			KetchupOptions options = new KetchupOptions();
			options.setContextRoot(servletContext.getContextPath());
			options.setRightClickEnabled(rightClickEnabled);
			options.setLocale(ogn.getWebup().getLocale());
			options.setMainComponentId(ogn.getKey());
			// When config or the session manager is not injected, the search function and mobile
			// flag keep their KetchupOptions defaults.
			if (config != null)
				options.setWebUPConfigObjectSearchFun(config.getObjectSearchFun());
			if (sessionManager != null)
				options.setSessionManagerIsMobile(sessionManager.isMobile());
			options.setComboCache(comboCache);
			options.setVariableContext(ogn);
			options.setTooltipIsEnabled(config.isTooltipIsEnabled());
			// Any exception while reading the compatibility flag is treated as the flag being off.
			try {
				options.setLoocupCompatibility(webUpController.isLoocupCompatibility());
			} catch (Exception e) {
				options.setLoocupCompatibility(false);
			}

			Jsonb jsonb = JsonbBuilder.create();
			return jsonb.toJson(getOgnConverter().convert(ogn, options.getContextRoot(), options));
		}
		return "{}";
	}

	private KetchupOgn2DTOConverter getOgnConverter() {
		// Creates the converter directly when injection left the field null, and keeps it for
		// later calls.
		if (ognConverter == null)
			ognConverter = new KetchupOgn2DTOConverter();
		return ognConverter;
	}

}
