/*
 * Drives field autocompletion across a main page and an autocomplete page. It remembers the
 * selected input field and its owning component, loads candidate objects for the field's value
 * through the utility, and switches pages with client-side scripts. Selecting a field computes the
 * candidates and fires a Selected event carrying a one-entry field-to-component map. Choosing an
 * object copies it into the field and runs the field event, either through the Fld controller or
 * through the utility. The class is also a JSF converter: it turns submitted text into an object
 * holding only a code, and renders objects through the controller found in the component's
 * attributes.
 */
package com.telbetix.comp.inputpanel;

import com.telbetix.annotation.Selected;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.fld.FldController;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.WebUPProvider;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fld.Fld;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@ViewScoped
@Named
@FacesConverter("AutocompleteController")
public class AutocompleteController extends ComponentController implements Serializable, Converter {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by field selection, or by the live autocomplete from the panel attribute; it supplies
	 * the variable context for loading objects.
	 */
	private TelbetixUIComponent selectedComp;

	private InputField selectedField;

	/**
	 * Result of the last calculateFilteredObjects call, recomputed each time a field is selected.
	 */
	private List<TelbetixObject> filteredObjects;

	@Inject
	private InpExuUtil inpExuUtil;

	@Inject
	@Selected
	private Event<Map<InputField, TelbetixUIComponent>> selectedFieldEvent;

	@Inject
	private FldController fldController;

	@Inject
	private WebUPProvider webupProvider;

	public AutocompleteController() {
	}

	/**
	 * @return the filteredObjects
	 */

	public List<TelbetixObject> getFilteredObjects() {
		return filteredObjects;
	}

	/**
	 * Computes the filtered objects for the currently selected field.
	 */
	public void calculateFilteredObjects() {
		this.filteredObjects = autocomplete();
	}

	/**
	 * Get the list of TelbetixObject for the selected field
	 * 
	 * in caso ci fosse l'attributo Mxr mostra solo il numero di oggetti indicato
	 */
	public List<TelbetixObject> autocomplete() {
		if (null == getSelectedField()) {
			return new ArrayList<TelbetixObject>();
		}

		// Backslashes are stripped from the value before it is used as the lookup query.
		getSelectedField().setValue(getSelectedField().getValue().replaceAll("\\\\", ""));

		List<TelbetixObject> telbetixObjectsList = getComboObjects(getSelectedField(), true);

		// The Acp extension's Mxr attribute caps the result count. For example, Mxr 5 over 8
		// objects returns the first 5 as a subList view, while a non-numeric Mxr returns the whole
		// list.
		String mxrAsString = getSelectedField().getExtAttributeByName("Acp", "Mxr");

		if (mxrAsString != null) {
			try {
				int mxr = Integer.parseInt(mxrAsString);
				if (telbetixObjectsList == null || telbetixObjectsList.size() <= mxr) {
					return telbetixObjectsList;
				} else {
					return telbetixObjectsList.subList(0, mxr);
				}
			} catch (NumberFormatException e) {
				System.err.println(e.getMessage());
				return telbetixObjectsList;
			}
		} else {
			return telbetixObjectsList;
		}
	}

	/**
	 * E' l'autocomplete live: carica gli oggetti per la query e apre la lista
	 */
	public List<TelbetixObject> autocomplete(String query) {
		if (query == null || query.isEmpty()) {
			return new ArrayList<TelbetixObject>();
		}

		// Live mode takes the panel and field from the current UI component's attributes,
		// replacing any stored selection.
		selectedComp = (BasicTelbetixUIComponent) UIComponent.getCurrentComponent(FacesContext.getCurrentInstance())
				.getAttributes().get("panel");

		selectedField = (InputField) UIComponent.getCurrentComponent(FacesContext.getCurrentInstance()).getAttributes()
				.get("field");

		selectedField.setValue(query.replaceAll("\\\\", ""));

		List<TelbetixObject> telbetixObjectsList = getComboObjects(selectedField, true);

		openList(query);

		return telbetixObjectsList;
	}

	private void openList(String query) {
		// manca il codice per utilizzare la query
		String id = (String) UIComponent.getCurrentComponent(FacesContext.getCurrentInstance()).getAttributes()
				.get("id");

		// Calls a client function named show_List followed by the component id.
		RequestContext.getCurrentInstance().execute("show_List" + id + "()");
	}

	public void back() {
		RequestContext.getCurrentInstance()
				.execute("PrimeFaces.Mobile.navigate('#main',{transition:'none'});scrollToPosition("+webupProvider.isInApp()+");");
	}

	/**
	 * The selected component serves as the variable context, so the selection should be set before
	 * objects are loaded.
	 */
	public List<TelbetixObject> getComboObjects(InputField field, boolean excludeBlanks) {
		VariableContext vc = getSelectedComp();
		return inpExuUtil.getTelbetixObjectsByField(vc, field, excludeBlanks);
	}


	public InputField getSelectedField() {
		return selectedField;
	}

	private Event<Map<InputField, TelbetixUIComponent>> getSelectedFieldEvent() {
		return selectedFieldEvent;
	}

	public TelbetixUIComponent getSelectedComp() {
		return selectedComp;
	}

	public void onKeyUp(InputField field, TelbetixUIComponent comp) {
		setFieldAndCompPriv(field, comp);

		RequestContext.getCurrentInstance().execute("savePosition(" + webupProvider.isInApp()
				+ ");PrimeFaces.Mobile.navigate('#autocomplete',{transition:'none'});");
	}

	public String setFieldAndComp(InputField field, TelbetixUIComponent comp) {
		setFieldAndCompPriv(field, comp);

		RequestContext.getCurrentInstance().execute("savePosition(" + webupProvider.isInApp()
				+ ");PrimeFaces.Mobile.navigate('#autocomplete',{transition:'none'});");
		return "";

	}

	private void setFieldAndCompPriv(InputField field, TelbetixUIComponent comp) {
		setSelectedField(field);
		setSelectedComp(comp);
		calculateFilteredObjects();
		Map<InputField, TelbetixUIComponent> fieldMap = new HashMap<>();
		fieldMap.put(field, comp);
		// Listeners receive the map only after the filtered objects have been computed for the new
		// field.
		getSelectedFieldEvent().fire(fieldMap);
	}

	/**
	 * Imposta l'oggetto selezionato nel campo, poi esegue l'EXU
	 */
	public String setFieldObj(TelbetixObject so) {
		// The code, type, parameter, text and exec are copied from the chosen object, and any
		// message on the field is cleared.
		getSelectedField().setValue(so.getCodice());
		getSelectedField().getTelbetixObject().getTelbetixClass().setTipo(so.getTipo());
		getSelectedField().getTelbetixObject().getTelbetixClass().setParametro(so.getParametro());
		getSelectedField().getTelbetixObject().setTesto(so.getTesto());
		getSelectedField().getTelbetixObject().setCodice(so.getCodice());
		getSelectedField().getTelbetixObject().setExec(so.getExec());
		getSelectedField().setMessage(null);

		// Fld components route the event through the Fld controller; any other component goes
		// through the utility with the selected field.
		if (selectedComp instanceof Fld) {
			fldController.fieldEvent((Fld) getSelectedComp());
		} else {
			inpExuUtil.fieldEvent(getSelectedComp(), getSelectedField());
		}
		RequestContext.getCurrentInstance().execute(
				"PrimeFaces.Mobile.navigate('#main',{transition:'none'}); scrollToPosition("+webupProvider.isInApp()+")");
		return "";
	}

	public void setSelectedField(InputField selectedField) {
		this.selectedField = selectedField;
	}

	public void setSelectedComp(TelbetixUIComponent selectedComp) {
		this.selectedComp = selectedComp;
	}

	@Override
	public Object getAsObject(FacesContext arg0, UIComponent arg1, String submittedValue) {
		TelbetixObject telbetixObject = new TelbetixObject();

		// Only the part before the first " - " becomes the code. For example, "A01 - Text" yields
		// code A01 with no text.
		String[] val = submittedValue.split(" - ");
		telbetixObject.setCodice(val[0]);
		telbetixObject.setTesto(null);

		return telbetixObject;
	}

	@Override
	public String getAsString(FacesContext arg0, UIComponent arg1, Object value) {
		if (value instanceof TelbetixObject) {
			TelbetixObject obj = (TelbetixObject) value;
			// The rendering controller comes from the component's controller attribute; other
			// controller types, or values that are not objects, render as an empty string.
			if (arg1.getAttributes().get("controller") instanceof InputPanelController) {
				InputPanelController selectedController = (InputPanelController) arg1.getAttributes().get("controller");
				return selectedController.getObjectCodeAndDesc(obj);
			} else if (arg1.getAttributes().get("controller") instanceof FldController) {
				FldController selectedController = (FldController) arg1.getAttributes().get("controller");
				return selectedController.getObjectCodeAndDesc(obj);
			}

		}
		return "";

	}

	public String getDec(InputField f) {
		// Graph components in CodeOnly description mode show no description.
		if (f.isGraphComp() && "CodeOnly".equals(f.getExtAttributeByName("DescrMode")))
			return "";
		TelbetixObject so = f.getTelbetixObject();
		// A missing description is fetched through getDec and stored on the object, so later calls
		// reuse it.
		if (so.getTesto() == null || so.getTesto().isEmpty()) {
			String t = inpExuUtil.getFunUtilityDAO().getDec(so);
			so.setTesto(t);
		}
		return so.getTesto();
	}

}
