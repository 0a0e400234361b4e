/*
 * Named CDI bean holding helpers shared by graphic-component fields, several of them called from
 * GraphCompController. Each static helper reads one or two extended attributes of the field.
 * getWatermark is the only public instance method, because its localized fallback needs the
 * injected LanguagesManager.
 */
package com.telbetix.field;

import com.telbetix.user.LanguagesManager;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class GraphCompUtils implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private LanguagesManager languageManager;

	LanguagesManager getLanguageManager() {
		return languageManager;
	}

	/**
	 * Fields without a graphic component, or whose Ver is not true, get the empty string.
	 */
	public static String getSelectButtonClass(InputField field) {
		String c = "";
		GraphComp gc = field.getGraphComp();
		if (gc == null) {
			return c;
		}
		// in caso di direzione verticale del layout
		if ("true".equalsIgnoreCase(field.getExtAttributeByName(gc.getXmlAttributeValue(), "Ver"))) {
			// Classes are space separated; the column count is appended as given, e.g. Col "3"
			// adds "-telbetix-columns colonne-3".
			c = "-telbetix-stackedVertical";
			// ora verifichiamo se dobbiamo definire un numero di colonne
			String columns = field.getExtAttributeByName(gc.getXmlAttributeValue(), "Col");
			if (columns != null && !columns.isEmpty()) {
				c += " -telbetix-columns colonne-" + columns;
			}
		}
		return c;
	}

	// Determina se il field deve essere renderizzato come multiupload
	public static boolean isMultiUpload(InputField field) {
		// Requires a file field of JL object type and Mul exactly true (case-sensitive, unlike
		// Ver).
		return field.isFile() && field.isJLTelbetixObject()
				&& "true".equals(field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Mul"));
	}

	public static boolean isImmediateUpload(InputField field) {
		// Same rule as isMultiUpload but for Imm, without the object-type check.
		return field.isFile() && "true".equals(field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Imm"));
	}

	/**
	 * Precedence: a disabled field gives "", then a non-empty Wtm, then the field text when the
	 * panel or node layout puts labels in the watermark, then the Fld label, then the autocomplete
	 * default, otherwise null. "" and null are distinct outcomes.
	 */
	public String getWatermark(TelbetixUIComponent comp, InputField field, NodeLayout<?> nl) {
		// campo disabilitato: nessun watermark
		if (field.isDisabled()) {
			return "";
		}

		GraphComp gc = field.getGraphComp();
		if (gc != null) {
			String watermark = field.getExtAttributeByName(gc.getXmlAttributeValue(), "Wtm");
			if (watermark != null && !watermark.isEmpty()) {
				return watermark;
			}
		}

		if (comp instanceof InputPanel && ((InputPanel) comp).isLabelInWatermark()
				|| ((nl != null) && nl.isLabelInWatermark())) {
			return field.getTesto();
		}

		if (comp instanceof Fld) {
			Fld fld = (Fld) comp;
			if (fld.hasLabel() && fld.isLabelInWatermark()) {
				return fld.getLabel();
			}

		}

		// watermark di default per i campi autocomplete
		if (field.isAutocomplete() || field.isMultiComplete()) {
			return getLanguageManager().getString("WEB.0007", "inserire codice o descrizione");
		}

		return null;
	}

	/**
	 * Only barcode fields can auto-submit, and only when Sbm is true in any letter case.
	 */
	public static boolean isAutoSubmit(InputField field) {
		if (field.isBarcode()) {
			String extAtt = field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Sbm");
			if ("true".equalsIgnoreCase(extAtt)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when more objects are selected than MaxSel allows, e.g. MaxSel 3 with 4 objects; 3
	 * objects is still false. A non-numeric MaxSel makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static boolean isMaxSelectCheckboxReached(InputField field) {
		boolean maxSelectCheckboxReached = false;
		String maxSelectableCheckbox = field.getExtAttributeByName("MaxSel");
		if (null != maxSelectableCheckbox && !"".equals(maxSelectableCheckbox)
				&& field.getTelbetixObjectList().size() > Integer.valueOf(maxSelectableCheckbox)) {
			maxSelectCheckboxReached = true;
		}
		return maxSelectCheckboxReached;
	}
}
