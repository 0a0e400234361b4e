/*
 * Picks the JSON serializer for a component by its runtime type and returns that serializer's
 * output, giving callers one entry point for matrices, boxes, graphs, button lists, trees and
 * organigrams. The view-scoped bean holds one injected serializer per type.
 */
package com.telbetix.ketchup.comp.converter;

import com.telbetix.ketchup.comp.box.BoxToJson;
import com.telbetix.ketchup.comp.buttonlist.ButtonListToJson;
import com.telbetix.ketchup.comp.chart.ChartToJson;
import com.telbetix.ketchup.comp.matrix.MatrixToJson;
import com.telbetix.ketchup.comp.ogn.OrganigramToJson;
import com.telbetix.ketchup.comp.tree.TreeToJson;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.button.ButtonList;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.organigram.Organigram;
import it.zenviro.comp.tree.Tree;

import java.io.Serializable;

import javax.enterprise.inject.Default;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

@Default
@ViewScoped
public class KetchupComponentConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject private MatrixToJson matrixToJson;
	@Inject private BoxToJson boxToJson;
	@Inject private ChartToJson chartToJson;
	@Inject private ButtonListToJson btnToJson;
	@Inject private TreeToJson treToJson;
	@Inject private OrganigramToJson ognToJson;

	/**
	 * Types are tested in order and the first match wins, which only matters if one listed class
	 * extends another. Null input and any type not listed yield null rather than an exception.
	 */
	public String convertToJson(BasicTelbetixUIComponent comp) {
		if (comp == null)
			return null;
		else if (comp instanceof Matrix)
			return matrixToJson.getJson((Matrix) comp);
		else if (comp instanceof Box)
			return boxToJson.getJson((Box) comp);
		else if (comp instanceof Graph)
			return chartToJson.toJson((Graph) comp);
		else if (comp instanceof ButtonList)
			return btnToJson.toJson((ButtonList) comp);
		else if (comp instanceof Tree)
			return treToJson.toJson((Tree) comp);
		else if (comp instanceof Organigram)
			return ognToJson.toJson((Organigram) comp);
		else
			return null;
	}

}
