/*
 * Builds an organization chart's JSON the same way as a tree's, reusing the tree converter's
 * static convertNode for every node. The icon switch is taken straight from the chart's boolean
 * rather than from a text setting.
 */
package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.comp.tree.KetchupTreeDTO;

import it.zenviro.comp.organigram.Organigram;

import java.io.Serializable;

import javax.enterprise.context.Dependent;

/**
 * The JSON of an organization chart for its web component: its nodes, as a tree's.
 */
@Dependent
public class KetchupOgn2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public KetchupTreeDTO convert(Organigram ogn, String contextRoot, KetchupOptions options) {
		KetchupTreeDTO dto = new KetchupTreeDTO();
		dto.setKey(ogn.getKey());
		dto.setShowIcons(ogn.isShowIcon());
		// Without a root, the DTO keeps only its key and icon flag, with no columns and no nodes.
		if (ogn.getRoot() != null) {
			ogn.getRoot().getVisibleColumns().forEach(c -> dto.getColumns().put(c.getCode(), c.getText()));
			// The root itself is not emitted; its children become the top nodes.
			ogn.getRoot().getChildren().forEach(n -> dto.getData().add(KetchupTree2DTOConverter.convertNode(n)));
		}
		return dto;
	}
}
