package it.zenviro.comp.inputpanel;

import com.telbetix.fun.FunBuilder;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentIdentifier;
import it.zenviro.comp.DynamicDateInterface;
import it.zenviro.comp.DynamicObjectInterface;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An input panel: a form to fill in and submit, read from its FUN's answer; its setup says how it
 * shows (AutoFocus, FieldReset, ShowSubmit, ConfirmLabel, LabelInWatermark, LabelMode) and how it
 * answers a submit (ConfSound, ConfVibration, ErrorAlarm, ErrorVibration).
 */
public class InputPanel extends BasicTelbetixUIComponent implements DynamicDateInterface, DynamicObjectInterface {

	private static final long serialVersionUID = 1L;

	private TelbetixForm telbetixForm;

	private List<InputField> visibleFields;

	private String focusedField;

	private boolean forceViewUpdate;

	private boolean setupLazy;

	private final Map<String, ConfiguratorField> configuratorFields = new HashMap<>();

	private final Map<String, MultipleConfiguratorField> multiConfigFields = new HashMap<>();

	private final Set<String> dynDateFields = new HashSet<>();

	private final Set<String> dynObjFields = new HashSet<>();

	private String currentMdvIdentifier;

	private TelbetixObject mdvComboValue;

	private final Map<String, Matrix> tblMatrixes = new HashMap<>();

	public InputPanel(String key) {
		super(key);
	}

	/** A panel of the setup wizard: a key not given to anything else. */
	public InputPanel() {
		// The key comes from Scheda.newKey, so this panel does not share a key with another
		// component.
		this(Scheda.newKey("INP"));
	}

	/** Reads the form of the answer (its XML: see {@link TelbetixForm#fromXml}). */
	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		// The caches below belong to the old form's fields, so they are dropped; the configurator
		// maps are kept.
		super.setTelbetixDataStructure(data);
		telbetixForm = TelbetixForm.fromAnswer(data);
		// Worked out again from the new form on the next getVisibleFields call.
		visibleFields = null;
		dynDateFields.clear();
		dynObjFields.clear();
		tblMatrixes.clear();
	}

	/** The matrix a table field shows (kept by field name as the table controller loads it); null when none. */
	public Matrix getTblMatrix(InputField field) {
		return tblMatrixes.get(field.getName());
	}

	public void setTblMatrix(InputField field, Matrix matrix) {
		tblMatrixes.put(field.getName(), matrix);
	}

	/** That FUN (a field's tooltip, ...) with the panel's variables put in. */
	public String buildAsString(FunBuilder funBuilder, String fun) {
		// Variables are put in before the FUN is built, so the built FUN holds their values.
		return funBuilder.buildStrFun(evaluateExpression(fun)).toString();
	}

	/** The form; null until loaded. */
	public TelbetixForm getTelbetixForm() {
		return telbetixForm;
	}

	/** The fields shown: those of the form not hidden. */
	public List<InputField> getVisibleFields() {
		// Stays null while no form is loaded, so later calls try again.
		if (visibleFields == null) {
			visibleFields = telbetixForm == null ? null : telbetixForm.getVisibleInputFields();
		}
		return visibleFields;
	}

	/** null: worked out again from the form. */
	public void setVisibleFields(List<InputField> visibleFields) {
		this.visibleFields = visibleFields;
	}

	/** The id of the field that had the focus. */
	public String getFocusedField() {
		return focusedField;
	}

	public void setFocusedField(String focusedField) {
		this.focusedField = focusedField;
	}

	public void setForceViewUpdate(boolean forceViewUpdate) {
		this.forceViewUpdate = forceViewUpdate;
	}

	/** Set up only when first needed (a configurator's panel). */
	public void setSetupLazy(boolean setupLazy) {
		this.setupLazy = setupLazy;
	}

	/** The answer the panel was set up from; null before. */
	public String getSetupInfo() {
		return getDebugInfo();
	}

	public boolean isAutoFocus() {
		return flag("AutoFocus");
	}

	/** Whether a reset button clears the fields. */
	public boolean isFieldReset() {
		return flag("FieldReset");
	}

	/** Whether the confirm button shows: unless ShowSubmit is No. */
	public boolean isShowSubmit() {
		// Case is ignored; a blank or any other value shows the button. Relies on attr never
		// returning null.
		return !"no".equalsIgnoreCase(attr("ShowSubmit").trim());
	}

	public String getConfirmLabel() {
		return getAttributeValue("ConfirmLabel");
	}

	public boolean isLabelInWatermark() {
		return flag("LabelInWatermark");
	}

	/** How an object shows: CodeOnly, CodeAndDesc, DescAndCode, DescOnly; null when not set. */
	public String getLabelMode() {
		return getAttributeValue("LabelMode");
	}

	public boolean getConfSound() {
		return flag("ConfSound");
	}

	public boolean getConfVibration() {
		return flag("ConfVibration");
	}

	public boolean getErrorAlarm() {
		return flag("ErrorAlarm");
	}

	public boolean getErrorVibration() {
		return flag("ErrorVibration");
	}

	/** Whether a submit sends the values to the form's update FUN. */
	public boolean hasUpdateService() {
		return telbetixForm != null && !telbetixForm.getUpdateFun().isEmpty();
	}

	/** Whether it has dynamisms run when its values change. */
	public boolean hasAutomaticDynamism() {
		// Any one of the change, changeRow or *ALL events is enough.
		return !getDynamisms("change").isEmpty() || !getDynamisms("changeRow").isEmpty() || !getDynamisms("*ALL").isEmpty();
	}

	/** The codes of the commands that button fields of the layout show (their BtnMap). */
	public List<String> getListOfLayoutRemappedButtons() {
		// The form must be loaded first. Only BTN fields with a non-empty BtnMap count.
		return telbetixForm.getInputFieldList().stream().filter(f -> f.getGraphComp() == GraphComp.BTN)
				.map(f -> f.getExtAttributeByName("BtnMap")).filter(m -> m != null && !m.isEmpty()).collect(Collectors.toList());
	}

	/** The configurators of its fields, by field name. */
	public Map<String, ConfiguratorField> getConfiguratorFields() {
		return configuratorFields;
	}

	/** The multiple configurators of its fields, by field id. */
	public Map<String, MultipleConfiguratorField> getMultiConfigFields() {
		return multiConfigFields;
	}

	/** What its saved views are filed under: the service and method of its FUN, and its setup context. */
	public ComponentIdentifier getComponentIdentifier() {
		FUN fun = new FUNParser().parse(getFun());
		// E.g. service LOA10 with method SER gives "LOA10.SER"; with no method, "LOA10".
		String structure = fun.getFunzione() + (fun.getMessaggio().isEmpty() ? "" : "." + fun.getMessaggio());
		// A missing setup context becomes "", so the identifier never holds null.
		return new ComponentIdentifier(structure, getUserSetupContext() == null ? "" : getUserSetupContext());
	}

	public String getMdvStr() {
		// The FUN is parsed again on each call, as is the case in getMdvCon.
		return getComponentIdentifier().getStructure();
	}

	public String getMdvCon() {
		return getComponentIdentifier().getContext();
	}

	/** The id of the saved view its values come from. */
	public String getMdvId() {
		return telbetixForm == null ? null : telbetixForm.getMdvId();
	}

	/** The name of the saved view to save or read. */
	public String getCurrentMdvIdentifier() {
		return currentMdvIdentifier;
	}

	public void setCurrentMdvIdentifier(String currentMdvIdentifier) {
		this.currentMdvIdentifier = currentMdvIdentifier;
	}

	/** The saved view chosen in the list. */
	public TelbetixObject getMdvComboValue() {
		return mdvComboValue;
	}

	public void setMdvComboValue(TelbetixObject mdvComboValue) {
		this.mdvComboValue = mdvComboValue;
	}

	@Override
	public boolean isDynDateField(String fieldName) {
		return dynDateFields.contains(fieldName);
	}

	@Override
	public void switchDynDateField(String fieldName) {
		// Flips the field between dynamic and plain.
		switchDynDateField(fieldName, !isDynDateField(fieldName));
	}

	/** Makes the field hold a dynamic date, or a date. */
	public void switchDynDateField(String fieldName, boolean dynamic) {
		if (dynamic) {
			dynDateFields.add(fieldName);
		} else {
			dynDateFields.remove(fieldName);
		}
	}

	@Override
	public boolean isDynObjField(String fieldName) {
		return dynObjFields.contains(fieldName);
	}

	@Override
	public void switchDynObjField(String fieldName) {
		switchDynObjField(fieldName, !isDynObjField(fieldName));
	}

	/** Makes the field hold a dynamic object, or an object. */
	public void switchDynObjField(String fieldName, boolean dynamic) {
		if (dynamic) {
			dynObjFields.add(fieldName);
		} else {
			dynObjFields.remove(fieldName);
		}
	}
	/** What the terminal's comp ext prints of the form: the XML it was loaded from. */
	public String getExtendedDebug() {
		return getDebugInfo();
	}
}
