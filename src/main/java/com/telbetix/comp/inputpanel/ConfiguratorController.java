/*
 * Drives the configurator dialog that builds one field's value from a sub-form of attribute
 * fields. getFields and getOutputPanelFields create a ConfiguratorField once per field name, let
 * the DAO configure it and cache it in the panel's map. onConfigure and setConfiguratorField make
 * one of them the working configurator held by the Webup. On confirm, submitConfiguration joins
 * the filled sub-fields into one string, writes it into the father form and checks it, then fires
 * the submit events and refreshes or closes the dialog; nested configurators link to a parent,
 * which becomes the working configurator again on submit or close.
 */
package com.telbetix.comp.inputpanel;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.Submit;
import com.telbetix.annotation.Submitted;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.edt.Suggestion;
import com.telbetix.comp.edt.SuggestionItem;
import com.telbetix.comp.edt.SuggestionsService;
import com.telbetix.comp.inputpanel.dao.InputPanelTelbetixTableDAO;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.user.LanguagesManager;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.enterprise.inject.Produces;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.primefaces.context.RequestContext;

@Model
public class ConfiguratorController extends ComponentController implements Serializable {
	private static final long serialVersionUID = 1L;
	@Inject
	@Submit
	private Event<ConfiguratorField> configuratorSubmit;
	@Inject
	@Current
	private Webup webup;
	@Inject
	private Event<ConfiguratorField> configuratorFieldEmitter;

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	@Inject
	private InputPanelTelbetixTableDAO inpDao;

	@Inject
	@Submitted
	private Event<ConfiguratorField> configuratorSubmitted;
	
	@Inject
	private SuggestionsService suggestionsService;

	@Inject
	private LanguagesManager lm;

	/**
	 * Copies the configurator's value into the same-named field of the father form and lets the
	 * DAO check it; variables in the response are applied to the father through
	 * executeAndLogAssignments. Without a father or father form nothing happens.
	 */
	private void check(ConfiguratorField f) {
		if (f.getFather() != null && f.getFather().getTelbetixForm() != null) {
			InputField changed = f.getFather().getTelbetixForm().getInputFieldByName(f.getName());
			changed.setValue(f.getValue());
			InputPanelResponse resp = inpDao.check(f.getFather(), changed);
			if (resp != null && resp.getVariables() != null) {
				executeAndLogAssignments(f.getFather(), resp.getVariables());
			}
		}
	}

	/**
	 * Holds one attribute while submitConfiguration builds the result; only value ends up in the
	 * joined string.
	 */
	private class AttributeElement {
		private String name;
		private String value;
		private String Format;

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		private String getValue() {
			return value;
		}

		private void setValue(String value) {
			this.value = value;
		}

		private String getFormat() {
			return Format;
		}

		private void setFormat(String format) {
			Format = format;
		}

	}
	
	/**
	 * Builds the value from the visible sub-fields, skipping empty ones, and joins the pieces with
	 * single spaces. Each sub-field's testo is looked up among the suggestion items for the class
	 * parameter, and the matching item's format shapes the piece. Example: an item with text
	 * "color=" and format '"' plus value red gives color="red", and an unmatched field size with
	 * value 10 gives size(10), so the result is color="red" size(10).
	 */
	public void submitConfiguration(ConfiguratorField configuratorField) {
		InputPanel ip = configuratorField.getConfPanel();
		String parametro = configuratorField.getTelbetixObject().getTelbetixClass().getParametro();
		String tipo = configuratorField.getTelbetixObject().getTelbetixClass().getTipo();
		Suggestion suggestion = suggestionsService.fromTagName(parametro);
		List<AttributeElement> newValues = new ArrayList<AttributeElement>();									
		for (InputField inputField : ip.getVisibleFields()) {
			if(inputField.getValue().isEmpty()) {
				continue;
			}
			AttributeElement el = new AttributeElement();	
			el.setName(inputField.getName());			
			SuggestionItem si = CollectionUtils.emptyIfNull(suggestion.getSuggestionItems()).stream().filter(f -> f.getDisplayText().equals(inputField.getTesto())).findFirst().orElse(null);	        	       
			if(si != null) {
				// For tipo J5 every matched item uses parentheses, unless the configurator is
				// named EDT-wizard.
				if(("J5").equals(tipo) && !("EDT-wizard").equals(configuratorField.getName())) {
					el.setFormat("(");	
				}
				else {
					el.setFormat(si.getFormat());
				}
				// bare attribute name, without quotes, '=' and parentheses
				String inputFieldName = si.getText().replaceAll("\"", "").replace("=", "").replace("(", "").replace(")","").trim();	         
				switch(el.getFormat()) {
					case("("):
						el.setValue(inputFieldName + "(" + inputField.getValue() + ")");
						break;
					case("\""):
						el.setValue(inputFieldName + "=\"" + inputField.getValue() + "\"");
						break;
					// Format D glues the sub-field's own name to the value with no separator: name
					// W and value 3 give W3.
					case("D"):
						el.setValue(  inputField.getName() + "" + inputField.getValue());
						break;	
					default:
						el.setValue(inputFieldName + "(" + inputField.getValue() + ")");
				}
			}else {
				el.setValue(inputField.getName() + "(" + inputField.getValue() + ")");
			}
			newValues.add(el);			
		}
        String result = newValues.stream()
                .map(x-> x.value)
                .collect(Collectors.joining( " "));
        // The value is set before check, which copies it into the father form; the events and the
        // dialog update come after it.
        configuratorField.setValue(result);
        check(configuratorField);
		configuratorSubmit.fire(configuratorField);
		onConfigurationSubmit(configuratorField);
	}

	/**
	 * CDI producer exposing the working configurator to the views under a bean name.
	 */
	@Produces
	@Named
	public ConfiguratorField getConfiguratorField() {
		return webup.getWorkingConfigurator();
	}

	/**
	 * Returns the visible sub-fields of field f's configurator, creating and configuring it only
	 * on the first call for that field name; later calls reuse the cached instance, so entered
	 * values survive between renders.
	 */
	public List<InputField> getFields(InputPanel inp, InputField f) {
		ConfiguratorField configuratorField;
		if (inp.getConfiguratorFields().containsKey(f.getName())) {
			configuratorField = inp.getConfiguratorFields().get(f.getName());
		} else {
			configuratorField = new ConfiguratorField(f, inp);
			configuratorField.setName(f.getName());
			inpDao.onConfigure(configuratorField);
			inp.getConfiguratorFields().put(f.getName(), configuratorField);
		}
		return configuratorField.getConfPanel().getTelbetixForm().getVisibleInputFields();
	}

	public List<InputField> getOutputPanelFields(OutputPanel out, InputField f) {
		ConfiguratorField configuratorField;
		if (out.getConfiguratorFields().containsKey(f.getName())) {
			configuratorField = out.getConfiguratorFields().get(f.getName());
		} else {
			configuratorField = new ConfiguratorField(f);
			configuratorField.setName(f.getName());
			inpDao.onConfigure(configuratorField);
			out.getConfiguratorFields().put(f.getName(), configuratorField);
		}
		return configuratorField.getConfPanel().getTelbetixForm().getVisibleInputFields();
	}

	/**
	 * CDI observer for ConfiguratorField events such as those configuratorOf fires; it makes the
	 * received field the working configurator.
	 */
	public void onConfigure(@Observes ConfiguratorField confField) {
		// a section's configurator (WebUpController.showConfiguratorDialog) comes without its panel
		if (confField.getConfPanel() == null) {
			inpDao.onConfigure(confField);
		}
		webup.setWorkingConfigurator(confField);
	}

	/**
	 * Opens the nested configurator of inputField, linked to parent so that closing it returns to
	 * parent; nothing happens if getFields has not created it yet.
	 */
	public void configuratorOf(InputPanel inp, InputField inputField, ConfiguratorField parent) {
		ConfiguratorField field = inp.getConfiguratorFields().get(inputField.getName());
		if (field != null) {
			field.setName(inputField.getName());
			field.setParentConfigurator(parent);
			configuratorFieldEmitter.fire(field);
		}
	}

	public void setConfiguratorField(ConfiguratorField configuratorField) {
		webup.setWorkingConfigurator(configuratorField);
	}

	/**
	 * configuratorUpdate runs both before and after the submitted event; both calls use the same
	 * confField.
	 */
	public void onConfigurationSubmit(ConfiguratorField confField) {
		configuratorUpdate(confField);
		configuratorSubmitted.fire(confField);
		configuratorUpdate(confField);
	}

	/**
	 * Nested configurators re-render the dialog form; top-level ones hide the dialog and fire a
	 * view update for the father when there is one. For any non-null field the parent, or null at
	 * top level, becomes the working configurator.
	 */
	private void configuratorUpdate(ConfiguratorField confField) {
		RequestContext rc = RequestContext.getCurrentInstance();
		// nested configurators refresh the dialog, top-level ones close it
		if (confField != null && confField.getParentConfigurator() != null) {
			rc.update("configuratorDialogForm");
		} else {
			rc.execute("PF('confDlg').hide()");
			// a section's configurator has no form of its own to update
			if (confField != null && confField.getFather() != null) {
				viewUpdateEvent.fire(confField.getFather());
			}
		}
		if (confField != null) {
			webup.setWorkingConfigurator(confField.getParentConfigurator());
		}
	}

	public void close(ConfiguratorField confField) {
		configuratorUpdate(confField);
	}

	/**
	 * Builds two buttons in a fixed order that onKetchupBtnClicked relies on: index 0 confirm,
	 * labelled with the panel's confirm label or, when that is null or blank, a text from the
	 * language manager; index 1 cancel.
	 */
	public List<InputButton> getCommands(InputPanel inputPanel) {
		List<InputButton> commands = new ArrayList<>();
		TelbetixObject so = new TelbetixObject(";;confirmButton");
		so.setI("J4;WEBICO;primary");
		String confirmLabel = inputPanel.getConfirmLabel();

		String label = confirmLabel != null && !confirmLabel.trim().equals("") ? confirmLabel : lm.getString("WEB.0001", "Conferma");

		so.setTesto(label);
		InputButton b = new InputButton();
		b.setTelbetixObject(so);
		commands.add(b);
		so = new TelbetixObject(";;deleteButton");
		so.setI("J4;WEBICO;delete");
		label = lm.getString("WEB.0024", "Annulla");
		so.setTesto(label);
		b = new InputButton();
		b.setTelbetixObject(so);
		commands.add(b);
		
		return commands;
	}

	/**
	 * Reads the clicked button's position from the request parameter index and rebuilds the list
	 * to find it; its code picks submit or close. A missing index does nothing.
	 */
	public void onKetchupBtnClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String index = parameters.get("index");

		if (index == null)
			return;

		ConfiguratorField configuratorField = getConfiguratorField();
		InputPanel comp = configuratorField.getConfPanel();
		List<InputButton> buttons = getCommands(comp);
		int i = Integer.valueOf(index);
		InputButton btn = buttons.get(i);

		switch (btn.getTelbetixObject().getCodice()) {

		case "confirmButton":
			submitConfiguration(configuratorField);
			break;
		case "deleteButton":
			close(configuratorField);
			break;
		}
	}

}
