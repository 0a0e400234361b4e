/*
 * Manages multi-row configurators, each shown as a table whose rows are edited through a small
 * input panel in a dialog. Each MultipleConfiguratorField is created on first use per field secure
 * ID, configured by the DAO and cached in the owning input or output panel's map. onEdit and
 * prepareNewInputPanel fill the dialog panel and publish the configurator through the Webup;
 * confirm then edits or adds a row, submits the panel, decodes its objects and writes the
 * configurator's value back to the father form before closing. Row deletes and checkbox clicks
 * push the new value the same way.
 */
package com.telbetix.comp.inputpanel;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.gui.UpdateField;
import com.telbetix.user.LanguagesManager;
import com.telbetix.util.InpExuUtil;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.comp.inputpanel.MultipleConfiguratorRow;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.enterprise.inject.Produces;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Model
public class MultipleConfiguratorController extends ComponentController implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String CFM = "Cfm";

	@Inject
	private InputPanelDAO inputPanelDAO;
	@Inject
	@Current
	private Webup webup;
	@Inject
	private FunUtilityDAO funUtilityDAO;
	@Inject
	private InpExuUtil inpExuUtil;
	@Inject
	@UpdateField
	private Event<InputField> updateFieldEvent;

	@Inject
	private LanguagesManager lm;

	/**
	 * Returns the first visible checkbox field of the dialog form, or null when it has none.
	 */
	private static InputField getFirstBoolean(MultipleConfiguratorField cfm) {
		return cfm.getConfPanel().getTelbetixForm().getVisibleInputFields().stream().filter(theField -> theField.isCheckbox()).findFirst().orElse(null);
	}

	/**
	 * CSS class for a table cell: boolean is checked before number, anything else gets an empty
	 * class.
	 */
	public static String getMultiConfigStyleClass(InputField f) {
		if (f.getTelbetixObject().isBoolean()) {
			return "booleanCell";
		} else {
			if (f.getTelbetixObject().isNumber()) {
				return "numberCell";
			}
		}
		return "";
	}

	/**
	 * When f is in the first checkbox column, isJLTelbetixObject is false and f is now checked,
	 * that column is cleared in every other row; checking row 2 of three unchecks rows 1 and 3.
	 * fieldEvent then pushes the value to the father.
	 */
	public void handleCheckboxClick(InputPanel comp, InputField field, InputField f, MultipleConfiguratorRow row) {
		MultipleConfiguratorField cfm = comp.getMultiConfigFields().get(field.getSecureID());
		InputField firstBoolean = getFirstBoolean(cfm);
		if (firstBoolean != null && !cfm.isJLTelbetixObject() && f.getTelbetixObject().isBoolean() && isFirstBoolean(comp, field, f)) {
			boolean checked = f.getFieldAsBoolean();
			// the first checkbox column allows only one checked row
			if (checked) {
				for (MultipleConfiguratorRow r : cfm.getRows()) {
					InputField tempField = r.getFieldByName(firstBoolean.getName());
					// Rows are compared by row index, and rows without the column are skipped.
					if (r.getRowIndex() != row.getRowIndex() && tempField != null) {
						tempField.setFieldAsBoolean(false);
					}
				}
			}
		}
		fieldEvent(cfm);
	}

	/**
	 * The delete, insert and update checks read the Cfm extended attributes Del, Ins and Edt; each
	 * needs Yes in any letter case and a field that is not disabled.
	 */
	public static boolean isDeleteEnabled(InputField f) {
		return !f.isDisabled() && "Yes".equalsIgnoreCase(f.getExtAttributeByName(CFM, "Del"));
	}

	/**
	 * True only when field's configurator exists, has a checkbox column and f has that column's
	 * name.
	 */
	public static boolean isFirstBoolean(InputPanel comp, InputField field, InputField f) {

		MultipleConfiguratorField cfm = comp.getMultiConfigFields().get(field.getSecureID());
		if (cfm != null) {
			InputField firstBoolean = getFirstBoolean(cfm);
			if (firstBoolean != null) {
				return firstBoolean.getName().equals(f.getName());
			}
		}
		return false;
	}

	public static boolean isInsertEnabled(InputField f) {
		return !f.isDisabled() && "Yes".equalsIgnoreCase(f.getExtAttributeByName(CFM, "Ins"));
	}

	public static boolean isUpdateEnabled(InputField f) {
		return !f.isDisabled() && "Yes".equalsIgnoreCase(f.getExtAttributeByName(CFM, "Edt"));
	}

	/**
	 * Leaves update mode, fires the update event for the configurator field and hides the dialog
	 * on the client.
	 */
	public void close(MultipleConfiguratorField f) {
		f.setUpdateModeEnabled(false);
		updateFieldEvent.fire(f);
		RequestContext.getCurrentInstance().execute("PF('multiConfDlg').hide();");
	}

	/**
	 * Creates and caches the configurator once; table reads pass setupLazy true,
	 * prepareNewInputPanel passes false.
	 */
	private void inpConfiguratorOf(InputPanel inp, InputField inputField, boolean setupLazy) {
		if (inp.getMultiConfigFields().get(inputField.getSecureID()) == null) {
			MultipleConfiguratorField f = new MultipleConfiguratorField(inp, inputField);
			f.setName(inputField.getName());
			getInputPanelDAO().onMultipleConfigure(f, setupLazy);
			inp.getMultiConfigFields().put(inputField.getSecureID(), f);
		}
	}

	private void outConfiguratorOf(OutputPanel out, InputField field, boolean setupLazy) {
		if (out.getMultiConfigFields().get(field.getSecureID()) == null) {
			MultipleConfiguratorField f = new MultipleConfiguratorField(out, field);
			f.setName(field.getName());
			getInputPanelDAO().onMultipleConfigure(f, setupLazy);
			out.getMultiConfigFields().put(field.getSecureID(), f);
		}
	}

	/**
	 * Decodes all decodable objects in one DAO call, skipped when there are none.
	 */
	private void decodeField(MultipleConfiguratorField f) {
		List<TelbetixObject> toDecode = f.getDecodableObjects();
		if (!toDecode.isEmpty()) {
			funUtilityDAO.getMultipleDec(toDecode);
		}
	}

	/**
	 * Copies the configurator's value into the same-named field of the father form and runs that
	 * form's field event; with no father nothing happens.
	 */
	private void fieldEvent(MultipleConfiguratorField f) {
		if (f.getFather() != null) {
			InputField changed = f.getFather().getTelbetixForm().getInputFieldByName(f.getName());
			changed.setValue(f.getValue());
			getInpExuUtil().fieldEvent(f.getFather(), changed);
		}
	}

	public MultipleConfiguratorRow getHeaderRow(InputPanel inp, InputField f) {
		inpConfiguratorOf(inp, f, true);
		return inp.getMultiConfigFields().get(f.getSecureID()).getHeaderRow();
	}

	public MultipleConfiguratorRow getOutHeaderRow(OutputPanel out, InputField f) {
		outConfiguratorOf(out, f, true);
		return out.getMultiConfigFields().get(f.getSecureID()).getHeaderRow();
	}

	/**
	 * A null or empty value returns a fresh empty list without creating a configurator, unlike
	 * getOutDataTable.
	 */
	public List<MultipleConfiguratorRow> getDataTable(InputPanel inp, InputField f) {
		if (f.getValue() != null && !f.getValue().isEmpty()) {
			inpConfiguratorOf(inp, f, true);
			return inp.getMultiConfigFields().get(f.getSecureID()).getRows();
		} else {
			return new ArrayList<MultipleConfiguratorRow>();
		}
	}

	public List<MultipleConfiguratorRow> getOutDataTable(OutputPanel out, InputField f) {
		outConfiguratorOf(out, f, true);
		return out.getMultiConfigFields().get(f.getSecureID()).getRows();
	}

	public InpExuUtil getInpExuUtil() {
		return inpExuUtil;
	}

	public InputPanelDAO getInputPanelDAO() {
		return inputPanelDAO;
	}

	/**
	 * CDI producer exposing the configurator open in the dialog, as set by onEdit and
	 * prepareNewInputPanel.
	 */
	@Produces
	@Named
	public MultipleConfiguratorField getMultipleConfiguratorField() {
		return getWebup().getMultiConfigField();
	}

	public Webup getWebup() {
		return webup;
	}

	/**
	 * Applies the dialog values to the edited row and submits; only an update response decodes,
	 * pushes the value to the father and closes, otherwise the dialog stays open in update mode.
	 */
	public void handleEditRow(MultipleConfiguratorField f) {
		f.handleEditRow();
		InputPanelResponse resp = getInputPanelDAO().submit(f.getConfPanel(), null);
		if (resp != null && resp.isUpdate()) {
			decodeField(f);
			fieldEvent(f);
			f.setUpdateModeEnabled(false);
			close(f);
		}
	}

	/**
	 * Sets the panel's visible fields to null, adds a row from the dialog values and submits; an
	 * update response keeps the row and closes the dialog.
	 */
	public void handleNewRow(MultipleConfiguratorField f) {
		f.getConfPanel().setVisibleFields(null);
		MultipleConfiguratorRow newRow = f.handleNewRow();
		InputPanelResponse resp = getInputPanelDAO().submit(f.getConfPanel(), null);
		if (resp != null && resp.isUpdate()) {
			decodeField(f);
			fieldEvent(f);
			f.getConfPanel().getTelbetixForm().setInInsertMode(false);
			close(f);
		} else {
			// the submit was rejected: drop the row just added
			f.deleteRow(newRow);
		}
	}

	/**
	 * The configurator must already exist for f; the delete is pushed to the father and the field
	 * is refreshed.
	 */
	public void onDelete(InputPanel inp, InputField f, MultipleConfiguratorRow row) {
		MultipleConfiguratorField multiConf = inp.getMultiConfigFields().get(f.getSecureID());
		multiConf.deleteRow(row);
		fieldEvent(multiConf);
		updateFieldEvent.fire(multiConf);
	}

	/**
	 * Loads the dialog panel's setup once, with lazy setup off only during the load, then copies
	 * each row field's value into the same-named dialog field, which must exist, and enters update
	 * mode for that row.
	 */
	public void onEdit(InputPanel inp, InputField f, MultipleConfiguratorRow row) {
		MultipleConfiguratorField multiConf = inp.getMultiConfigFields().get(f.getSecureID());
		if (multiConf.getConfPanel().getSetupInfo() == null || multiConf.getConfPanel().getSetupInfo().isEmpty()) {
			multiConf.getConfPanel().setSetupLazy(false);
			inputPanelDAO.load(multiConf.getConfPanel(), webup);
			multiConf.getConfPanel().setSetupLazy(true);
		}
		row.getFields().stream().forEach(field -> multiConf.getConfPanel().getTelbetixForm().getInputFieldByName(field.getName()).setValue(field.getValue()));
		multiConf.setToEdit(row);
		multiConf.setUpdateModeEnabled(true);
		getWebup().setMultiConfigField(multiConf);
	}

	/**
	 * Readies the dialog for a new row: creates the configurator with non-lazy setup if needed,
	 * loads setup once, leaves update mode, enables insert and runs the panel's init before
	 * publishing it.
	 */
	public void prepareNewInputPanel(InputPanel inp, InputField f) {
		if (inp.getMultiConfigFields().get(f.getSecureID()) == null) {
			inpConfiguratorOf(inp, f, false);
		}
		MultipleConfiguratorField multiConf = inp.getMultiConfigFields().get(f.getSecureID());
		if (multiConf.getConfPanel().getSetupInfo() == null || multiConf.getConfPanel().getSetupInfo().isEmpty()) {
			multiConf.getConfPanel().setSetupLazy(false);
			inputPanelDAO.load(multiConf.getConfPanel(), webup);
			multiConf.getConfPanel().setSetupLazy(true);
		}
		multiConf.setUpdateModeEnabled(false);
		multiConf.getConfPanel().getTelbetixForm().setInsertEnabled(true);
		getInputPanelDAO().callInit(multiConf.getConfPanel());
		getWebup().setMultiConfigField(multiConf);
	}

	/**
	 * Dates and numbers need formatting; a null field, object or code gives false.
	 */
	public boolean shouldBeFormatted(InputField f) {
		if (f != null && f.getTelbetixObject() != null && f.getTelbetixObject().getCodice() != null) {
			return f.getTelbetixObject().isDate() || f.getTelbetixObject().isNumber();
		}
		return false;
	}
	
	/**
	 * Same two buttons in the same order as in ConfiguratorController: index 0 confirm, index 1
	 * cancel.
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
	 * Maps the index parameter back through getCommands; confirm edits or adds by update mode,
	 * cancel closes, and a missing index does nothing.
	 */
	public void onKetchupBtnClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String index = parameters.get("index");
	
		if (index == null)
			return;
	
		MultipleConfiguratorField multiConfField = getMultipleConfiguratorField();
		InputPanel comp = multiConfField.getConfPanel();
		List<InputButton> buttons = getCommands(comp);
		int i = Integer.valueOf(index);
		InputButton btn = buttons.get(i);
	
		switch (btn.getTelbetixObject().getCodice()) {
		case "confirmButton":
			manageConfirmActionByMode(multiConfField);	
			break;
		case "deleteButton":
			close(multiConfField);
			break;			
		}
	}
	
	public void manageConfirmActionByMode(MultipleConfiguratorField multiConfField) {	
		if(multiConfField.isUpdateModeEnabled()) {
			handleEditRow(multiConfField);
		}else {
			handleNewRow(multiConfField);
		}
	}

}
