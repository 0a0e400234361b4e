/*
 * Serializes tooltip data read from TelbetixTable inputs into JSON strings with JSON-B, returning
 * "{}" whenever the input table is null or the converter yields no tooltip. getJsonData3 builds
 * both header and detail from one table, getJsonData2 takes them from two tables, and both wrap
 * them with the options, the component key, the object-navigation setting from WebUPConfig and the
 * menu flag into a KetchupTooltipCompleteDTO. getJsonData and getJsonDetail emit only the header
 * or only the detail. The bean is request scoped and gets converter, language manager and config
 * by injection.
 */
package com.telbetix.ketchup.comp.tooltip;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupTooltipConverter;
import com.telbetix.ketchup.dto.tooltip.KetchupTooltipCompleteDTO;
import com.telbetix.ketchup.dto.tooltip.KetchupTooltipDTO;
import com.telbetix.ketchup.dto.tooltip.KetchupTooltipDetailDTO;
import com.telbetix.user.LanguagesManager;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;

@Named
@RequestScoped
public class TooltipToJson {

	@Inject
	private KetchupTooltipConverter tooltipConverter;

	@Inject
	private LanguagesManager languageManager;

	@Inject
	private WebUPConfig webUpConfig;

	public KetchupTooltipConverter getTooltipConverter() {
		return tooltipConverter;
	}

	/**
	 * The same complete table feeds both the header conversion and the detail conversion; options
	 * must be non-null with a translations map, since two entries are written into it before
	 * serializing.
	 */
	public String getJsonData3(String compKey, boolean isWebupMenuAcc, TelbetixTable complete, KetchupOptions options,
			TelbetixObject so, String conap) {

		if (complete == null) {
			return "{}";
		}

		KetchupTooltipDTO tipDTO = getTooltipConverter().convert(complete, options, so, conap);

		if (tipDTO == null) {
			return "{}";
		}

		KetchupTooltipDetailDTO tipDetailDTO = getTooltipConverter().convertdetail(complete, 4);

		// Writes into the caller's options, so the translations travel into create below and stay
		// on that object after the call returns.
		options.getTranslations().put("open-in-new",
				languageManager.getString("open-in-new", "Apri in nuova finestra"));

		options.getTranslations().put("search", languageManager.getString("search", "Ricerca..."));
		
		// managing complete
		KetchupTooltipCompleteDTO tipCompleteDTO = new KetchupTooltipCompleteDTO();
		tipCompleteDTO.create(compKey, tipDTO, tipDetailDTO, options, webUpConfig.isObjectNavigationEnabled());
		tipCompleteDTO.setIsWebupMenuAcc(isWebupMenuAcc);
		
		Jsonb jsonb = JsonbBuilder.create();
		return jsonb.toJson(tipCompleteDTO);
	}

	public String getJsonData2(String compKey, boolean isWebupMenuAcc, TelbetixTable firstPart, TelbetixTable secondPart,
			KetchupOptions options, TelbetixObject so, String conap) {

		if (firstPart == null) {
			return "{}";
		}

		KetchupTooltipDTO tipDTO = getTooltipConverter().convert(firstPart, options, so, conap);

		if (tipDTO == null) {
			return "{}";
		}

		// The detail comes from secondPart alone, while the header above was built from firstPart.
		KetchupTooltipDetailDTO tipDetailDTO = getTooltipConverter().convertdetail(secondPart);

		options.getTranslations().put("open-in-new",
				languageManager.getString("open-in-new", "Apri in nuova finestra"));

		options.getTranslations().put("search", languageManager.getString("search", "Ricerca..."));

		// managing complete
		KetchupTooltipCompleteDTO tipCompleteDTO = new KetchupTooltipCompleteDTO();
		tipCompleteDTO.create(compKey, tipDTO, tipDetailDTO, options, webUpConfig.isObjectNavigationEnabled());
		tipCompleteDTO.setIsWebupMenuAcc(isWebupMenuAcc);
		
		Jsonb jsonb = JsonbBuilder.create();
		return jsonb.toJson(tipCompleteDTO);
	}

	public String getJsonData(TelbetixTable table, KetchupOptions options, TelbetixObject so, String conap,
			boolean objectNavigationEnabled) {

		if (table == null) {
			return "{}";
		}

		Jsonb jsonb = JsonbBuilder.create();
		KetchupTooltipDTO tipDTO = getTooltipConverter().convert(table, options, so, conap);

		if (tipDTO == null) {
			return "{}";
		}

		// Unlike the complete variants, the plain tooltip gets its layout and navigation flag set
		// here, the flag coming from the argument rather than from WebUPConfig.
		tipDTO.setLayout("14");
		tipDTO.setObjectNavigation(objectNavigationEnabled);

		return jsonb.toJson(tipDTO);
	}

	/**
	 * Emits the detail part alone, built the same way getJsonData2 builds it from its second
	 * table.
	 */
	public String getJsonDetail(TelbetixTable table) {
		if (table == null) {
			return "{}";
		}
		Jsonb jsonb = JsonbBuilder.create();
		return jsonb.toJson(getTooltipConverter().convertdetail(table));
	}
}
