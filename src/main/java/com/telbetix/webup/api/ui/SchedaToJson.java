/*
 * Serializes a Scheda to JSON. Scheda2DTOConverter turns it into a DTO, and JSON-B writes that
 * DTO; the converter options carry the servlet context path and the Scheda itself as variable
 * context.
 */
package com.telbetix.webup.api.ui;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ui.dto.sch.Scheda2DTOConverter;

import it.zenviro.comp.scheda.Scheda;

import javax.inject.Inject;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.servlet.ServletContext;

public class SchedaToJson {

	@Inject
	private ServletContext servletContext;

	@Inject
	private Scheda2DTOConverter scheda2DTOConverter;

	public String getJson(Scheda scheda) {
		// A null Scheda yields an empty JSON object rather than an empty string, unlike the
		// unloaded-component cases in TelbetixUIComponentToJson.
		if (scheda == null) {
			return "{}";
		}
		KetchupOptions options = new KetchupOptions();
		options.setContextRoot(servletContext.getContextPath());
		options.setVariableContext(scheda);
		Jsonb jsonb = JsonbBuilder.create();
		return jsonb.toJson(scheda2DTOConverter.convert(scheda, options));
	}
}
