/*
 * Serializes a loaded dashboard to JSON. It gathers request-wide settings (context path,
 * right-click flag, search function, mobile flag, combo cache) and the dashboard's locale and key
 * into KetchupOptions, lets the converter build a DTO, and writes that DTO with JSON-B.
 */
package com.telbetix.ketchup.comp.dash;

import com.telbetix.annotation.ComboCache;
import com.telbetix.annotation.RightClickEnabled;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KupDash2DTOConverter;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.dash.Dash;
import it.zenviro.comp.matrix.Matrix;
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
public class DashToJson {

	@Inject
	private KupDash2DTOConverter dashConverter;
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

	public String getJson(Dash dsh) {
		// A null or unloaded dashboard yields an empty JSON object rather than null.
		if (dsh != null && dsh.isLoaded()) {

			KetchupOptions options = new KetchupOptions();
			options.setContextRoot(servletContext.getContextPath());
			options.setRightClickEnabled(rightClickEnabled);
			options.setLocale(dsh.getWebup().getLocale());
			options.setMainComponentId(dsh.getKey());
			options.setWebUPConfigObjectSearchFun(config.getObjectSearchFun());
			options.setSessionManagerIsMobile(sessionManager.isMobile());
			options.setComboCache(comboCache);
			options.setVariableContext(dsh);

			Jsonb jsonb = JsonbBuilder.create();
			return jsonb.toJson(dashConverter.convert(dsh, options));
		}
		return "{}";
	}

	/**
	 * Gives the selected row index, forcing 0 when the matrix asks to select its first row; for
	 * example, selFirst true with selectRow 5 returns 0. The matrix must not be null.
	 */
	public int getSelRecord(Matrix mat) {
		if (mat.getSelFirst())
			return 0;
		else
			return mat.getSelectRow();
	}

}
