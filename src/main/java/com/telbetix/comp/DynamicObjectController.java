/*
 * Serves input fields that can hold a dynamic object instead of a fixed value. Choices are loaded
 * through DynamicObjectUtils and cached for the view in dynObjList. The key is the field's object
 * type, its parameter and its Transform attribute. The cached choices back autocomplete, the
 * display text, titles and the switch between dynamic and plain input.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.fun.FunBuilder;
import com.telbetix.util.DynamicObjectUtils;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.DynamicObjectInterface;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Dynamic objects controller
 */
@ViewScoped
@Named
public class DynamicObjectController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private FunBuilder funBuilder;
	@Inject
	private FunUtilityDAO funUtilityDAO;

	/**
	 * Example key: type CN, parameter COL and Transform X give CNCOLX; a missing Transform
	 * attribute is concatenated as "null". The map is created lazily on first lookup.
	 */
	private HashMap<String, List<TelbetixObject>> dynObjList;

	/**
	 * Returns the list of the dynamic Objects using the same object-Transform
	 * 
	 * @param f
	 * @return
	 */
	public List<TelbetixObject> getObjectDynamicChoices(InputField f) {
		String ogg = f.getTelbetixObject().getTipo() + f.getTelbetixObject().getParametro();
		String trs = f.getExtAttributeByName("Transform");
		if (dynObjList == null) {
			dynObjList = new HashMap<String, List<TelbetixObject>>();
		}
		// Because the test uses containsKey, a null list returned by the loader is cached as well
		// and is not requested again.
		if (!dynObjList.containsKey(ogg + trs))
			dynObjList.put(ogg + trs, DynamicObjectUtils.getDinamicObjects(telbetixServiceGateway, funBuilder, f));

		return dynObjList.get(ogg + trs);
	}

	/**
	 * Get text (description) code passed Dynamic objects
	 * 
	 * @param dynObject
	 * @param f
	 * @return
	 */
	public String getDynObjText(TelbetixObject dynObject, InputField f) {
		// A value matching a choice shows as "code : text". A blank value shows as empty. Any
		// other value shows as the value plus the description decoded by the DAO.
		TelbetixObject obj = DynamicObjectUtils.getDynamicObject(dynObject, getObjectDynamicChoices(f));
		if (obj != null)
			return obj.getCodice()+" : "+obj.getTesto();
		if (f.getValue().equals(""))
			return "";
		return f.getValue()+" : "+ funUtilityDAO.getDec(f.getTelbetixObject());
	}

	public boolean isDynamicObjectAvailable(InputField f) {
		List<TelbetixObject> list = getObjectDynamicChoices(f);
		return list != null && !list.isEmpty();
	}

	public List<TelbetixObject> onDynObjAutocomplete(String query) {
		List<TelbetixObject> smoList;
		FacesContext context = FacesContext.getCurrentInstance();
		// The field is taken from the "field" attribute of the component being processed, so the
		// autocomplete must sit inside a component that carries that attribute.
		InputField inputField = (InputField) UIComponent.getCurrentComponent(context).getAttributes().get("field");
		smoList = getObjectDynamicChoices(inputField);
		if (smoList != null) {
			// "*BLANK" returns every choice. Other queries match case-insensitively on code and
			// text concatenated, so "ab" matches code A with text Bx.
			if (query.equals("*BLANK")) {
				return smoList;
			} else {
				return smoList.stream().filter(so -> (so.getCodice() + so.getTesto()).toUpperCase().contains(query.toUpperCase()))
						.collect(Collectors.toList());
			}
		} else {
			// An empty list rather than null is returned when no choices exist.
			return new ArrayList<TelbetixObject>();
		}
	}

	/**
	 * Title object
	 * 
	 * @param f
	 * @return
	 */
	public String getTitle(InputField f) {
		String extTrs = f.getExtAttributeByName("Transform");
		String ogg = f.getTelbetixObject().getTipo() + f.getTelbetixObject().getParametro();
		// Uses the same key as getObjectDynamicChoices but reads the cached choices directly.
		TelbetixObject dynObj = DynamicObjectUtils.getDynamicObject(f.getTelbetixObject(), dynObjList.get(ogg + extTrs));
		return dynObj == null ? "" : dynObj.getTesto();
	}

	public boolean isDynObjField(BasicTelbetixUIComponent comp, InputField inputField) {
		// Components that do not implement DynamicObjectInterface never have dynamic-object
		// fields.
		if (comp instanceof DynamicObjectInterface) {
			return ((DynamicObjectInterface) comp).isDynObjField(inputField.getName());
		}
		return false;
	}

	public void switchDynObjectField(BasicTelbetixUIComponent comp, InputField inputField) {
		if (comp instanceof DynamicObjectInterface) {
			// The value and its text are cleared before toggling, so the field does not carry a
			// value over from the other mode.
			inputField.setValue("");
			inputField.getTelbetixObject().setTesto("");
			((DynamicObjectInterface) comp).switchDynObjField(inputField.getName());
		}
	}
	/**
	 * Switching needs both the extension permission and at least one available choice.
	 */
	public boolean allowSwitch(BasicTelbetixUIComponent comp, InputField inputField) {
		return DynamicObjectUtils.isAllowSwitchByExt(comp, inputField)
				&& isDynamicObjectAvailable(inputField);
	}


}
