package com.telbetix.ketchup.comp.inputPanel;

import com.telbetix.ketchup.dto.comp.inp.KetchupInputPanelDTO;

import it.zenviro.comp.inputpanel.InputPanel;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * An input panel as the JSON of its web component: its shown fields with their values, and its
 * submit button.
 */
@Named
@RequestScoped
public class InputPanelToJson {

	/** "{}" for a panel without a form. */
	public String toJson(InputPanel p) {
		// A panel without a form gives "{}", submit button and all.
		if (p.getTelbetixForm() == null) {
			return "{}";
		}
		KetchupInputPanelDTO dto = new KetchupInputPanelDTO(p.getKey(), p.isShowSubmit(), p.getConfirmLabel());
		// Only visible fields are sent, in their order, each copied as it stands now.
		p.getVisibleFields().forEach(f -> dto.getFields().add(new KetchupInputPanelDTO.Field(f)));
		return JsonbBuilder.create().toJson(dto);
	}
}
