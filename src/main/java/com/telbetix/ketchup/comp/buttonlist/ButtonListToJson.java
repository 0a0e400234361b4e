package com.telbetix.ketchup.comp.buttonlist;

import com.telbetix.ketchup.dto.comp.tree.KetchupTreeDTO;
import com.telbetix.ketchup.dto.converter.KetchupTree2DTOConverter;

import it.zenviro.comp.button.ButtonList;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * A list of buttons as the JSON of its web component: a button for each node of its answer, with
 * its object, text, icon and the FUN it runs.
 */
@Named
@RequestScoped
public class ButtonListToJson {

	/** "{}" for a null or not-yet-loaded button list. */
	public String toJson(ButtonList bl) {
		// Unloaded lists give "{}" rather than an empty button list.
		if (bl == null || !bl.isLoaded()) {
			return "{}";
		}
		KetchupTreeDTO dto = new KetchupTreeDTO();
		dto.setKey(bl.getKey());
		// Icons are always shown.
		dto.setShowIcons(true);
		if (bl.getTelbetixDataStructure() != null) {
			((TelbetixTreeNode) bl.getTelbetixDataStructure()).getChildren().forEach(n -> dto.getData().add(KetchupTree2DTOConverter.convertNode(n)));
		}
		return JsonbBuilder.create().toJson(dto);
	}
}
