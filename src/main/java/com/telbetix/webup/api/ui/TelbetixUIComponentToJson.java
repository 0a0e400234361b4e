/*
 * Routes a UI component to the JSON serializer that matches its component type. getJson switches
 * on getComponentType, casts the component to the concrete class for that type and calls a private
 * helper, which delegates to one injected serializer. Most helpers return an empty string when the
 * component is not loaded. The Scheda path instead hands the component straight to SchedaToJson.
 * Types without a case also yield an empty string, so a caller gets the same result for an unknown
 * type as for an unloaded component.
 */
package com.telbetix.webup.api.ui;

import com.telbetix.ketchup.comp.box.BoxToJson;
import com.telbetix.ketchup.comp.buttonlist.ButtonListToJson;
import com.telbetix.ketchup.comp.calendar.CalendarToJson;
import com.telbetix.ketchup.comp.chart.ChartToJson;
import com.telbetix.ketchup.comp.chart.EChartToJson;
import com.telbetix.ketchup.comp.dash.DashToJson;
import com.telbetix.ketchup.comp.fbk.FbkToJson;
import com.telbetix.ketchup.comp.imagesList.ImagesListToJson;
import com.telbetix.ketchup.comp.inputPanel.InputPanelToJson;
import com.telbetix.ketchup.comp.label.LabelToJson;
import com.telbetix.ketchup.comp.matrix.MatrixToJson;
import com.telbetix.ketchup.comp.tree.TreeToJson;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.button.ButtonList;
import it.zenviro.comp.cal.Calendar;
import it.zenviro.comp.dash.Dash;
import it.zenviro.comp.fbk.FBK;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.iml.ImageList;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.label.Label;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.tree.Tree;

import javax.inject.Inject;

public class TelbetixUIComponentToJson {

	@Inject
	BoxToJson boxToJson;

	@Inject
	TreeToJson treeToJson;

	@Inject
	MatrixToJson matrixToJson;

	@Inject
	ButtonListToJson buttoListToJson;

	@Inject
	DashToJson dashToJson;

	@Inject
	SchedaToJson schedaToJson;

	@Inject
	CalendarToJson calendarToJson;

	@Inject
	InputPanelToJson inputPanelToJson;

	@Inject
	ImagesListToJson imagesListToJson;

	@Inject
	LabelToJson labelToJson;

	@Inject
	FbkToJson feedbackToJson;

	@Inject
	ChartToJson chartToJson;
	
	@Inject
	EChartToJson echartToJson;

	/**
	 * A null component fails with a NullPointerException when its type is read; the throws clause
	 * exists so the EChart helper can propagate.
	 */
	public String getJson(TelbetixUIComponent telbetixUIComponent) throws Exception {
		String json = "";
		// Each case casts to the class for its type code, so a component whose code does not match
		// its actual class fails here with a ClassCastException.
		switch (telbetixUIComponent.getComponentType()) {
		case BOX:
			json = getBoxJson((Box) telbetixUIComponent);
			break;
		case BTN:
			json = getButtonListJson((ButtonList) telbetixUIComponent);
			break;
		case CAL:
			json = getCalendarJson((Calendar) telbetixUIComponent);
			break;
		case CHA:
			// Graphs have two serializers: when activateEChart is true EChartToJson is used,
			// otherwise ChartToJson; both paths check isLoaded first.
			if(((Graph) telbetixUIComponent).activateEChart()) {
				json = getEChartJson((Graph) telbetixUIComponent);
			} else {
				json = getChartJson((Graph) telbetixUIComponent);
			}
			break;
		case DSH:
			json = getDashJson((Dash) telbetixUIComponent);
			break;
		case EXD:
			json = getSchedaJson((Scheda) telbetixUIComponent);
			break;
		case FBK:
			json = getFeedbackJson((FBK) telbetixUIComponent);
			break;
		case INP:
			json = getInputPanelJson((InputPanel) telbetixUIComponent);
			break;
		case IML:
			json = getImagesListJson((ImageList) telbetixUIComponent);
			break;
		case LAB:
			json = getLabelJson((Label) telbetixUIComponent);
			break;
		case MAT:
			json = getMatrixJson((Matrix) telbetixUIComponent);
			break;
		case TRE:
			json = getTreeJson((Tree) telbetixUIComponent);
			break;
		// Unhandled types leave json at its initial empty string.
		default:
			break;
		}
		return json;
	}
	
	/**
	 * Unlike the other helpers, this one does no isLoaded check and relies on SchedaToJson for the
	 * null case.
	 */
	private String getSchedaJson(Scheda scheda) {
		return schedaToJson.getJson(scheda);
	}


	/**
	 * The pattern here and in the helpers below: an unloaded component serializes to an empty
	 * string and its serializer is never called.
	 */
	private String getMatrixJson(Matrix matrix) {
		if (matrix.isLoaded()) {
			return matrixToJson.getJson(matrix);
		}
		return "";
	}


	private String getBoxJson(Box box) {
		if (box.isLoaded()) {
			return boxToJson.getJson(box);
		}
		return "";
	}

	private String getTreeJson(Tree tree) {
		if (tree.isLoaded()) {
			return treeToJson.toJson(tree);
		}
		return "";
	}


	private String getDashJson(Dash dash) {
		if (dash.isLoaded()) {
			return dashToJson.getJson(dash);
		}
		return "";
	}


	private String getButtonListJson(ButtonList buttonList) {
		if (buttonList.isLoaded()) {
			return buttoListToJson.toJson(buttonList);
		}
		return "";
	}

	private String getCalendarJson(Calendar calendar) {
		if (calendar.isLoaded()) {
			return calendarToJson.toJson(calendar);
		}
		return "";
	}

	private String getInputPanelJson(InputPanel inputPanel) {
		if (inputPanel.isLoaded()) {
			return inputPanelToJson.toJson(inputPanel);
		}
		return "";
	}
	
	private String getImagesListJson(ImageList img) {
		if (img.isLoaded()) {
			return imagesListToJson.toJson(img);
		}
		return "";
	}

	private String getLabelJson(Label label) {
		if (label.isLoaded()) {
			return labelToJson.toJson(label);
		}
		return "";
	}

	private String getFeedbackJson(FBK fbk) {
		if (fbk.isLoaded()) {
			return feedbackToJson.toJson(fbk);
		}
		return "";
	}

	private String getChartJson(Graph chart) {
		if (chart.isLoaded()) {
			return chartToJson.toJson(chart);
		}
		return "";
	}

	/**
	 * This is the only helper that declares throws Exception, and getJson passes it on to its
	 * callers.
	 */
	private String getEChartJson(Graph chart) throws Exception {
		if (chart.isLoaded()) {
			return echartToJson.toJson(chart);
		}
		return "";
	}
}
