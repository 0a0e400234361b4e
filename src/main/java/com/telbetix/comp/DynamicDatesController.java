package com.telbetix.comp;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;
import com.telbetix.util.DynamicDatesUtils;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.DynamicDateInterface;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Controller for the management of Dynamic Dates functionality
 *
 */
@ViewScoped
@Named
public class DynamicDatesController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private FunBuilder funBuilder;
	
	@Inject
	private WebUPConfig webupConfig;

	private List<TelbetixObject> dynDateList;

	/**
	 * Returns the list of the dynamic dates
	 * @return
	 */
	public List<TelbetixObject> getDinamicDates() {
		// Loaded once per view on first use; later calls reuse the same list.
		if (dynDateList == null) {
			dynDateList = DynamicDatesUtils.getDinamicDates(telbetixServiceGateway, funBuilder);
		}
		return dynDateList;
	}

	/**
	 * Get text (description) code passed Dynamic dates
	 * @param dynDate
	 * @return
	 */
	public String getDynDateText(TelbetixObject dynDate) {
		TelbetixObject obj = DynamicDatesUtils.getDynamicDate(dynDate, getDinamicDates());
		return obj != null ? obj.getTesto() : "";
	}

	/**
	 * Returns the inline style for fields with dynamic dates enabled
	 * 
	 * @param f
	 * @return
	 */
	public String getStyleforDynDates(InputField f) {
		// The right padding makes room for the switch button drawn over the field.
		return isDynamicDateEnabled(f) && !getDinamicDates().isEmpty() ? "text-overflow: ellipsis;padding-right:22px;" : "";
	}

	public static boolean isDynamicDatesEnabledByExt(InputField field) {
		// A missing attribute reads as false.
		return Boolean.valueOf(field.getExtAttributeByName("Cal", "Dyn"));
	}

	public static boolean isDynamicDatesEnabledByConfig(WebUPConfig webupConfig) {
		return webupConfig.isDynDates();
	}
	
	public static boolean isDynamicDatesEnabledByConfigOrExt(InputField f, WebUPConfig webupConfig) {
		// The field attribute overrides the configuration when present; configuration applies only
		// when the attribute is absent.
		return isDynamicDatesEnabledByExt(f) || (f.getExtAttributeByName("Cal", "Dyn") == null && isDynamicDatesEnabledByConfig(webupConfig));
	}
	
	/**
	 * Check if DynDate field is enabled
	 * @param f
	 * @return
	 */
	public boolean isDynamicDateEnabled(InputField f) {
		// Dynamic dates stay off whenever the loaded list is empty, whatever attribute or
		// configuration say.
		return getDinamicDates() != null && !getDinamicDates().isEmpty() && isDynamicDatesEnabledByConfigOrExt(f, webupConfig);
	}

	/**
	 * check if the component is a text, in order to have the switch button
	 * displayed
	 * 
	 * @param f
	 * @param comp
	 * @return
	 */
	public boolean isDynamicDateEnabledNoTxt(InputField f, BasicTelbetixUIComponent comp) {
		return isDynamicDateEnabled(f) && (comp instanceof DynamicDateInterface);
	}

	/**
	 * Title date
	 * 
	 * @param f
	 * @return date title
	 */
	public String getTitle(InputField f) {
		// Reads the field directly, so before the first load it looks up in a null list.
		TelbetixObject dynDateObj = DynamicDatesUtils.getDynamicDate(f.getTelbetixObject(), dynDateList);
		return dynDateObj == null ? "" : dynDateObj.getTesto();
	}

	// Dynamic dates
	/**
	 * Load the static values for the autocomplete Dynamic dates
	 * 
	 * @param query
	 * @return list of codes
	 */
	public List<TelbetixObject> onDynDateAutocomplete(String query) {

		// The literal *BLANK asks for the whole list; any other query is matched on the text,
		// ignoring case.
		if (query.equals("*BLANK")) {
			return getDinamicDates();
		} else {
			return getDinamicDates().stream().filter(so -> so.getTesto().toUpperCase().contains(query.toUpperCase()))
					.collect(Collectors.toList());
		}

	}

	public boolean isDynDateField(BasicTelbetixUIComponent comp, InputField inputField) {
		if (comp instanceof DynamicDateInterface) {
			return ((DynamicDateInterface) comp).isDynDateField(inputField.getName());
		}
		return false;
	}

	public void switchDynDateField(BasicTelbetixUIComponent comp, InputField inputField) {
		if (comp instanceof DynamicDateInterface) {
			// Clears the value and text before switching so no value from the other mode survives.
			inputField.setValue("");
			inputField.getTelbetixObject().setTesto("");
			((DynamicDateInterface) comp).switchDynDateField(inputField.getName());
		}
	}

}
