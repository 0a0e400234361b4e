/*
 * Drives a path component built from tree nodes. A click on a node runs the path's click and
 * "*ALL" dynamisms with that node's variables, and each node gets a CSS state class and, when
 * icons are shown, an icon class. The state class comes from the node's own style when it has one,
 * otherwise from a status cell in the node's row.
 */
package com.telbetix.comp.path;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.webui.css.CSSStyleClassGenerator;
import com.telbetix.webui.icons.IconController;

import it.zenviro.comp.path.Path;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;

import javax.enterprise.inject.Model;
import javax.inject.Inject;

@Model
public class PathController extends ComponentController {

	@Inject
	private IconController iconController;

	public void onItemClick(final Path path, final TelbetixTreeNode node) {
		// Click dynamisms run before "*ALL" ones, each seeded with the clicked node.
		final List<Dynamism> dyns = path.getDynamisms("click");
		dyns.addAll(path.getDynamisms("*ALL"));
		dyns.forEach(d -> {
			d.implicitVariables(node);
			getDynamismManager().execute(d);
		});
	}

	public String getNodeClass(final Path p, final TelbetixTreeNode n) {
		// An explicit style on the node's object overrides any status column.
		if (n.getUserObject().getStyle() != null) { return CSSStyleClassGenerator.getSecureCellGClass(n.getUserObject().getStyle(), p); }
		if (n.getRow() != null) {
			final Column c;
			// A configured status column wins; otherwise the first column whose object type
			// matches the fixed status table is used.
			if (p.hasStatusCol()) {
				c = n.getColumnsMap().get(p.getStatusCol());
			} else {
				c = n.getColumns().stream().filter(col -> "TAB\u00A3W00".equalsIgnoreCase(col.getOgg())).findFirst().orElse(null);
			}

			if (c != null) {
				final Cell cell = n.getRow().get(c.getCode());
				final TelbetixObject status = cell == null ? null : cell.getTelbetixObject();
				if (status != null) {
					// Status code "8" gives "-completed-node" and "2" gives "-active-node"; "0" or
					// any other code, such as "5", gives "-incomplete-node".
					switch (status.getCodice()) {
					case "0":
						return "-incomplete-node";
					case "2":
						return "-active-node";
					case "8":
						return "-completed-node";
					default:
						break;
					}
				}
			}
		}
		// Also reached when the node has no row, no status column, or an empty status cell.
		return "-incomplete-node";
	}

	public String getNodeIcon(final Path path, final TelbetixTreeNode node) {
		// Returns null when the path hides icons.
		if (path.isShowIcon()) {
			// A non-blank icon in canonical form takes priority over the icon derived from the
			// node's object.
			if (node.getUserObject().getI() != null && !node.getUserObject().getI().trim().isEmpty()) {
				return getIconController().getIconStyleClassFromCanonicalForm(node.getUserObject().getI());
			}
			return getIconController().getIconStyleClass(node.getUserObject());
		}
		return null;
	}

	/**
	 * @return the iconController
	 */
	public IconController getIconController() {
		return iconController;
	}

}
