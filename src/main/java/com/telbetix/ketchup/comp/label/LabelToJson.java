package com.telbetix.ketchup.comp.label;

import com.telbetix.ketchup.dto.comp.lab.KetchupLabelDTO;
import com.telbetix.ketchup.dto.comp.tree.KetchupCellDTO;

import it.zenviro.comp.label.Label;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * A label as the JSON of its web component: its objects with the text they show, and the
 * attributes of its style.
 */
@Named
@RequestScoped
public class LabelToJson {

	public String toJson(Label l) {
		// No check for missing data: a label without objects gives an empty data list.
		KetchupLabelDTO dto = new KetchupLabelDTO(l.getKey(), l.getLabelStyle());
		// Each object becomes one cell, in order.
		l.getObjects().forEach(o -> dto.getData().add(new KetchupCellDTO(o)));
		return JsonbBuilder.create().toJson(dto);
	}
}
