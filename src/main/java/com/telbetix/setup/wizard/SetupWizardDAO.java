/*
 * Builds the setup wizard's input panel and turns what the user entered back into component setup.
 * load fills a panel from the CONF_INP_2 FUN for the component's XML tag, then initFields matches
 * each visible field to the SetupField catalogue for the component's setup key, fills in current
 * values and combo lists, hides fields it cannot match and reports mismatches in both directions.
 * applySetup reads the edited fields into a temporary entry, merges it into the component's Setup
 * and makes it the default. It then either has the component's own DAO re-apply it and fires a
 * view update, or, for an UpdateMatrix, fires a data update. Both paths call shouldTruncate so
 * field names resolve to the same keys.
 */
package com.telbetix.setup.wizard;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.data.DataUpdate;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.user.SessionManager;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupField;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.setup.SetupFieldsHandler;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.enterprise.event.Event;
import javax.inject.Inject;

public class SetupWizardDAO {

	/**
	 * Passed as the first argument of the CONF_INP_2 template in load.
	 */
	private static final String SERVICE = "LOA32_SE";

	@Inject
	private FUNProvider funProvider;

	@Inject
	private InputPanelDAO inputPanelDAO;

	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	@Inject
	private SessionManager sessionManager;

	/**
	 * Creates, through CDIServiceLocator, an instance of the DAO type registered on the
	 * component's type literal; the result is used as a ComponentDAO without a checked cast.
	 */
	public static final ComponentDAO<BasicTelbetixUIComponent> getDAOFromComponent(BasicTelbetixUIComponent comp) {
		return CDIServiceLocator.createInstance(comp.getComponentType().getTypeLiteral().getType());
	}

	/**
	 * Returns true only when every form field name has a length of at most
	 * SetupFieldsHandler.FIELD_NAME_LENGTH; one longer name is enough to return false.
	 */
	private static boolean shouldTruncate(InputPanel inp) {
		// Se presente almeno un nome campo con lunghezza > 10
		// la tecnica di truncate porta a risultati incoerenti
		return !inp.getTelbetixForm().getInputFieldList().stream().filter(f -> f.getName().length() > SetupFieldsHandler.FIELD_NAME_LENGTH).findAny().isPresent();
	}

	/**
	 * Applica al componente il setup compilato nel wizard.
	 * 
	 * @param sw
	 */
	void applySetup(SetupWizard sw) {

		BasicTelbetixUIComponent comp = sw.getComp();
		// Setup del wizard
		Setup newSetup = new Setup();

		// Setup effettivi del comp
		boolean shouldTruncate = shouldTruncate(sw.getInp());
		// Uses the same truncation rule as initFields so the field names seen at load map to the
		// same SetupFields here.
		SetupFieldsHandler setupFieldsHandler = new SetupFieldsHandler(shouldTruncate);
		Map<String, SetupField> setupFields = setupFieldsHandler.getFieldsBySetupKey(comp.getComponentType().getSetupKey());

		// Trasformo setup del wizard
		sw.getInp().getVisibleFields().stream().filter(f -> f.isModified() || (f.getValue() != null && !f.getValue().isEmpty())).forEach(f -> {
			SetupField sf = setupFields.get(f.getName());
			if (sf != null) {
				// Attributes are stored under the SetupField name rather than the panel field
				// name, and fields with no SetupField are left out.
				newSetup.getAttributes(comp.getComponentType().getSetupKey(), "\u00a7__TMP_SETUP__\u00a7").put(sf.getName(), f.getValue());
			}
		});

		if (null == comp.getSetup()) {
			comp.setSetup(new Setup());
		}

		// The new setup takes the component's context so both describe the same scope.
		newSetup.setContext(comp.getSetup().getContext());

		List<SetupEntry> entries = comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey());

		// An existing temporary entry is updated key by key, keeping attributes the wizard did not
		// touch: {A=1, B=2} with B=3 entered becomes {A=1, B=3}. Otherwise the new setup's
		// temporary entry is added to the component's list.
		SetupEntry defaultEntry = Setup.getSetupEntryByName(entries, "\u00a7__TMP_SETUP__\u00a7");
		if (defaultEntry != null) {
			newSetup.getAttributes(comp.getComponentType().getSetupKey(), "\u00a7__TMP_SETUP__\u00a7").forEach((k, v) -> defaultEntry.getAttributes().put(k, v));
		} else {
			newSetup.getAttributes(comp.getComponentType().getSetupKey(), "\u00a7__TMP_SETUP__\u00a7");
			entries.add(Setup.getSetupEntryByName(newSetup.getAllSetupEntries(comp.getComponentType().getSetupKey()), "\u00a7__TMP_SETUP__\u00a7"));
		}

		// The temporary entry becomes the component's default, so a later saveUserSetup picks it
		// first.
		comp.setDefaultSetup(Setup.getSetupEntryByName(comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()), "\u00a7__TMP_SETUP__\u00a7"));

		if (!(comp instanceof UpdateMatrix)) {
			@SuppressWarnings("unchecked")
			ComponentDAO<BasicTelbetixUIComponent> dao = getDAOFromComponent(comp);
			// An AbstractComponentDAO is reset before the new setup is applied to the component.
			if (dao instanceof AbstractComponentDAO) {
				((AbstractComponentDAO) dao).reset(comp);
			}
			dao.applySetup(comp, newSetup);

			viewUpdateEvent.fire(comp);
		} else {
			dataUpdateEvent.fire(comp);
		}

	}

	/*
	 * Getter dipendenze
	 */
	public FUNProvider getFunProvider() {
		return funProvider;
	}

	InputPanelDAO getInputPanelDAO() {
		return inputPanelDAO;
	}

	/**
	 * Returns a two-part text report: panel fields with no SetupField, then SetupFields that no
	 * panel field matched.
	 */
	private String initFields(BasicTelbetixUIComponent comp, InputPanel inp) {

		StringBuilder checkReport = new StringBuilder("In EDT_SCH/G.SET but not in setupFields: \n\n");
		List<String> setupFieldsMatched = new ArrayList<>();
		// Setup da EDT_SCH/G.SET
		boolean shouldTruncate = shouldTruncate(inp);
		SetupFieldsHandler setupFieldsHandler = new SetupFieldsHandler(shouldTruncate);
		Map<String, SetupField> setupFields = setupFieldsHandler.getFieldsBySetupKey(comp.getComponentType().getSetupKey());
		inp.getVisibleFields().stream().forEach(f -> {
			SetupField sf = setupFields.get(f.getName());
			if (sf == null) {
				// An unmatched field is hidden so the user cannot edit a value that applySetup
				// would throw away.
				f.setIO("H");
				checkReport.append(f.getName()).append("\n");
			} else {
				setupFieldsMatched.add(f.getName());
				// The value is looked up through a typed SetupFieldType when one is known for the
				// key and name, and otherwise by the raw attribute name.
				Optional<SetupFieldType> o_sft = SetupFieldType.getFieldBySetupKeyAndName(comp.getComponentType().getSetupKey(), sf.getName());
				// Se riesco a determinare il riferimento all'attributo (ovvero il setupFieldType)
				// provo a recuperare il valore mediante la get
				if (o_sft.isPresent()) {
					o_sft.filter(sft -> comp.existsAndNotEmptyAttr(sft)).map(sft -> comp.getResolvedAttrValue(sft)).ifPresent(value1 -> {
						// Setting value and old value together records the component's current
						// value as the field's starting point.
						f.setValue(value1);
						f.setOldValue(value1);
					});
				} else if (comp.existsAndNotEmptyAttribute(sf.getName())) {
					String value = comp.getResolvedAttributeValue(sf.getName());
					f.setValue(value);
					f.setOldValue(value);
				}
				// Fields marked dev-mode-only stay hidden unless the session has dev mode enabled.
				if (sf.isDevModeOnly() && !getSessionManager().isDevModeEnabled()) {
					f.setIO("H");
				}
				if (sf.getGraphComp() != null) {
					f.setGraphComp(GraphComp.fromString(sf.getGraphComp()));
				}
				if (sf.getExt() != null) {
					f.setExtension(sf.getExt());
				}

				if (sf.isComboValuesFromData() && comp instanceof TelbetixDataComponent) {
					// Combo options are built from the component's own table for this field, with
					// an empty first option so the user can pick no value; the list is stored on
					// the SetupField and then copied to the field.
					List<TelbetixObject> comboValues = SetupWizardUtils.getComboValuesFromTelbetixTable(((TelbetixDataComponent) comp).getData(), f,
							sf.getColumnObjFilter());
					comboValues.add(0, new TelbetixObject());
					comboValues.get(0).setTesto("");
					sf.setComboValues(comboValues);
				}
				f.setComboValues(sf.getComboValues());
				if (f.getComboValues() != null) {
					f.setLoadComboValues(true);
				}
			}
		});
		checkReport.append("In setupFields but not in EDT_SCH/G.SET: \n\n");
		setupFields.entrySet().stream().filter(entry -> !setupFieldsMatched.contains(entry.getKey())).forEach(entry -> checkReport.append(entry.getKey()).append("\n"));

		return checkReport.toString();

	}

	/**
	 * Carica il pannello di configurazione del wizard e ne inizializza i campi con i valori del componente.
	 * 
	 * @param sw
	 */
	void load(SetupWizard sw) {
		// The panel has to be loaded before initFields, which reads its form and visible fields.
		String fun = FunHelper.CONF_INP_2.getFun();
		BasicTelbetixUIComponent comp = sw.getComp();

		InputPanel confPanel = new InputPanel();
		confPanel.setWebup(sw.getComp().getWebup());
		// The FUN gets SERVICE, "J5" and "EDT_SCH/G.SET." followed by the component's XML tag
		// name.
		confPanel.setFun(MessageFormat.format(fun, SERVICE, "J5", "EDT_SCH/G.SET." + comp.getComponentType().getXMLTagName()));

		getInputPanelDAO().load(confPanel, comp.getWebup());
		String checkReport = initFields(comp, confPanel);
		sw.setInp(confPanel);
		sw.setCheckReport(checkReport);
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

}
