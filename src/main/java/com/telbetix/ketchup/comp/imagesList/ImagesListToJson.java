/*
 * Serializes a loaded image list to JSON. Options are built from the servlet context path,
 * configuration (object search function and tooltip flag), the session's mobile flag, the combo
 * cache and the list's own locale and key. The converter then turns the list into a DTO that
 * JSON-B writes out.
 */
package com.telbetix.ketchup.comp.imagesList;

import com.telbetix.annotation.ComboCache;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupImagesList2DTOConverter;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.iml.ImageList;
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
public class ImagesListToJson {

	@Inject
	private KetchupImagesList2DTOConverter imagesListConverter;
	@Inject
	private WebUPConfig config;
	@Inject
	private SessionManager sessionManager;
	@Inject
	@ComboCache
	private Map<String, List<TelbetixObject>> comboCache;
	@Inject
	private ServletContext servletContext;

	public String toJson(ImageList img) {
		if (img != null && img.isLoaded()) {

			// No right-click flag is set here, so the options keep whatever default KetchupOptions
			// has for it.
			KetchupOptions options = new KetchupOptions();
			options.setContextRoot(servletContext.getContextPath());
			options.setLocale(img.getWebup().getLocale());
			options.setMainComponentId(img.getKey());
			options.setWebUPConfigObjectSearchFun(config.getObjectSearchFun());
			options.setSessionManagerIsMobile(sessionManager.isMobile());
			options.setComboCache(comboCache);
			options.setVariableContext(img);
			options.setTooltipIsEnabled(config.isTooltipIsEnabled());

			Jsonb jsonb = JsonbBuilder.create();
			// The context root is passed both as its own argument and inside the options.
			return jsonb.toJson(imagesListConverter.convert(img, options.getContextRoot(), options));
		}
		return "{}";
	}

}
