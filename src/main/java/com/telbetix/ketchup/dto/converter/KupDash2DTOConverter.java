/*
 * Builds one tile for each index of the dashboard's values, taking the icon, unit, text and group
 * found at the same index.
 */
package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.dash.KupDashDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import it.zenviro.comp.dash.Dash;

import java.io.Serializable;

import javax.enterprise.context.Dependent;

/**
 * The JSON of a dashboard for its web component: a tile a row.
 */
@Dependent
public class KupDash2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public KupDashDTO convert(Dash dash, KetchupOptions options) {
		KupDashDTO dto = new KupDashDTO(dash.getKey());
		// The values list sets the count. The icon, unit, text and group lists must each be at
		// least as long, or get(i) throws.
		for (int i = 0; i < dash.getValues().size(); i++) {
			dto.getData().add(new KupDashDTO.Tile(dash.getIcons().get(i), dash.getValues().get(i), dash.getUms().get(i), dash.getTexts().get(i),
					dash.getGroups().get(i)));
		}
		return dto;
	}
}
