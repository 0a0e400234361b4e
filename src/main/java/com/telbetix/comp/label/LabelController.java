package com.telbetix.comp.label;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.webui.css.CSSStyleClassGenerator;
import com.telbetix.webui.css.processors.FontColor;

import it.zenviro.comp.label.Label;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

import javax.enterprise.inject.Model;

import org.apache.commons.lang3.StringUtils;

/**
 * Backing bean for the label component
 *
 */
@Model
public class LabelController extends ComponentController {

	/**
	 * Launch the execution of the click dynamisms of the label, defining the
	 * implicit variables from the first object of the label; if the label has
	 * no dynamisms, a default dynamism is created from the selected object
	 * 
	 * @param lbl the clicked component
	 * @param obj the selected object
	 */
	public void onClickEvent(Label lbl, TelbetixObject obj) {
		// Configured dynamisms take precedence; the selected object is used only when the label
		// has none at all, and a label with dynamisms but no click ones does nothing.
		if (lbl.hasDynamisms()) {
			List<Dynamism> dyns = lbl.getDynamisms("click");
			if (!dyns.isEmpty()) {
				dyns.forEach(d -> {
					if (!lbl.getObjects().isEmpty()) {
						// Every click dynamism gets its implicit variables from the label's first
						// object, not from the clicked object.
						d.implicitVariables(lbl.getObjects().get(0));
					}
					getDynamismManager().execute(d);
				});
			}
		} else if (null != obj) {
			// The fallback dynamism runs the selected object's own exec, and nothing runs when no
			// object is passed.
			Dynamism d = new Dynamism(lbl).exec(obj.getExec());
			d.implicitVariables(obj);
			getDynamismManager().execute(d);
		}
	}

	/**
	 * Process the style class 
	 * @param lab label interface
	 * @return processed stylesheet
	 */
	public String getLabelStyleClass(Label lab) {
		// A null or empty style yields an empty class instead of calling the generator.
		if (!StringUtils.isEmpty(lab.getStyle())) {
			return CSSStyleClassGenerator.getSecureCellGClass(lab.getStyle(), lab);
		} else {
			return "";
		}

	}

	/**
	 * Gets the style for a label with a border
	 * @param lab label interface
	 * @return inline style, empty if the label has no border
	 */
	public String getLabelStyle(Label lab) {
		if (lab.hasBorder()) {
			// Width and height both use the border diameter, so the bordered label is a square of
			// that many pixels.
			int size = lab.getBorderDiameter();
			StringBuilder style = new StringBuilder();
			style.append("width:").append(size).append("px;");
			style.append("height:").append(size).append("px;");
			if (lab.getLabelStyle() != null) {
				// getting border color
				if (lab.getLabelStyle().containsKey("FontColor")) {
					// The FontColor value is converted to an RGB colour and reused as the border
					// colour.
					String fontColor = lab.getLabelStyle().get("FontColor");
					String rgbColor = FontColor.getColorFromValue(fontColor);
					style.append("border-color:").append(rgbColor).append(";");
				}
			}
			return style.toString();
		} else {
			return "";
		}
	}
}
