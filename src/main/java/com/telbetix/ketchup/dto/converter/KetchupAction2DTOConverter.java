package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.mat.KetchupActionDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.context.ApplicationScoped;

/**
 * An action of a row (a node: its object's text, icon and FUN) for the web component.
 */
@ApplicationScoped
public class KetchupAction2DTOConverter {

	/**
	 * options is not read. The node must carry an object, because its text, icon and FUN are read
	 * from it without a null check.
	 */
	public KetchupActionDTO convert(TelbetixTreeNode action, KetchupOptions options) {
		TelbetixObject so = action.getUserObject();
		return new KetchupActionDTO(so.getTesto(), so.getI(), so.getExec());
	}
}
