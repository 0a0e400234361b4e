/*
 * Turns a tree into its DTO by walking it depth first. convert reads the root's visible columns
 * and hands each child of the root to convertNode. convertNode copies a node's object, text, flags
 * and cells that have an object, then recurses into the node's children. convertNode is static and
 * keeps no state, so the organization-chart and tooltip converters call it directly.
 */
package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.comp.tree.KetchupCellDTO;
import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;
import com.telbetix.ketchup.dto.comp.tree.KetchupTreeDTO;
import com.telbetix.ketchup.dto.comp.tree.KetchupTreeNodeDTO;
import com.telbetix.webui.icons.IconController;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;

import javax.enterprise.context.Dependent;

/**
 * The JSON of a tree for its web component: its visible columns and its nodes with their cells.
 */
@Dependent
public class KetchupTree2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public KetchupTreeDTO convert(Tree tree, String contextRoot, KetchupOptions options) {
		KetchupTreeDTO dto = new KetchupTreeDTO();
		dto.setKey(tree.getKey());
		// Icons show unless the setting equals "No" in any case: "NO" hides them, while null or
		// any other value keeps them on.
		dto.setShowIcons(!"No".equalsIgnoreCase(tree.getIcone()));
		if (tree.getRoot() != null) {
			tree.getRoot().getVisibleColumns().forEach(c -> dto.getColumns().put(c.getCode(), c.getText()));
			tree.getRoot().getChildren().forEach(n -> dto.getData().add(convertNode(n)));
		}
		return dto;
	}

	/** The node and its descendants; a node whose children are still to load is expandable. */
	public static KetchupTreeNodeDTO convertNode(TelbetixTreeNode node) {
		KetchupTreeNodeDTO dto = new KetchupTreeNodeDTO();
		// A node without an object still gets its text, flags and cells, but obj, icon and exec
		// stay null.
		if (node.getUserObject() != null) {
			dto.setObj(new KetchupObjDTO(node.getUserObject()));
			dto.setIcon(IconController.getIconStyleClass(node.getUserObject()));
			dto.setExec(node.getUserObject().getExec());
		}
		dto.setValue(node.getText());
		dto.setExpandable(!node.isChildrenRetrieved());
		dto.setIsExpanded(node.isExpanded());
		dto.setDisabled(node.isNoSelect());
		node.getRow().forEach((code, cell) -> {
			// Cells without an object are skipped, so the cells map can hold fewer entries than
			// the row.
			if (cell.getTelbetixObject() != null) {
				dto.getCells().put(code, new KetchupCellDTO(cell.getTelbetixObject()));
			}
		});
		node.getChildren().forEach(c -> dto.getChildren().add(convertNode(c)));
		return dto;
	}
}
