/*
 * Loads, lists, saves and applies saved field-value sets ("MDV" records) for input panels. Each
 * action builds a fun with FunBuilder, parses it and sends it through TelbetixServiceGateway, then
 * copies any returned name/value pairs into the panel's form fields. getComboItems fills the popup
 * and preselects the entry matching the panel's mdv id; onComboItemSelect then runs that entry.
 * autocomplete, saveMdv and onAutocompleteItemSelect list, create and read records for the current
 * user, keyed by the component's structure and context. Loading values ends with a
 * FieldChangedEvent carrying no field, and save and load report their outcome through
 * MessageEvent.
 */
package com.telbetix.comp;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.event.MessageEvent;
import com.telbetix.field.FieldChangedEvent;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.util.DynamicObjectUtils;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentIdentifier;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.htm.TelbetixHtm;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.util.MapToStringConverter;
import it.zenviro.util.MapToStringConverter.Format;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class MdvController implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(MdvController.class);

	/**
	 * Passed as the class argument of the list, create and read funs, so all three address the
	 * same set of records.
	 */
	public static final String MDV_CF = "MDV";

	@Inject
	private FUNProvider funProvider;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private Instance<DynamismManager> dynamismManager;

	@Inject
	private FunBuilder funBuilder;

	@Inject
	@Current
	private Webup webup;

	@Inject
	private Event<FieldChangedEvent<InputPanel>> fieldChangedEvent;

	@Inject
	private WebUPConfig webUpConfig;

	@Inject
	private Event<MessageEvent> messageReceived;

	/**
	 * Casts c to InputPanel, so any other component type fails with ClassCastException. The fun
	 * carries the panel's mdv structure and context plus every current field value in APOS format,
	 * with CONAP set to the application context.
	 */
	public List<TelbetixObject> getComboItems(final BasicTelbetixUIComponent c) {

		final InputPanel inputPanel = (InputPanel) c;
		final String fieldsValuesExpression = getFieldsValuesString(inputPanel, Format.APOS);
		String fun = funBuilder.buildAsString(FunHelper.GET_MDV_POPUP, inputPanel.getMdvStr(), inputPanel.getMdvCon(), fieldsValuesExpression);
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", c.getWebup().getApplicationContext());

		// Output only in debug extended mode
		inputPanel.addExtendedDebug("Called Mdv popup fun: " + fun);

		final TelbetixTreeNode root = getTelbetixServiceGateway().get(TelbetixTreeNode.class, new FUNParser().parse(fun));
		final List<TelbetixObject> ris;
		// Each child node's user object becomes one item; a root with no children gives an empty
		// list rather than null.
		if (root.getChildCount() > 0) {
			ris = root.getChildren().stream().map(child -> child.getUserObject()).collect(Collectors.toList());
		} else {
			ris = new LinkedList<>();
		}

		// Every entry whose Ide(...) id equals the panel's mdv id is set as the combo value in
		// turn, so if several match, the last one stays selected.
		for (TelbetixObject so : ris) {
			if (getMdvId(so) != null && getMdvId(so).equals(inputPanel.getMdvId()))
				inputPanel.setMdvComboValue(so);
		}

		return ris;
	}

	/**
	 * Parses the entry's exec fun and returns the text between "Ide(" and the next ")" in its
	 * parameter, e.g. "Ide(A12) X(1)" gives "A12"; returns null when there is no exec or no such
	 * marker.
	 */
	private static String getMdvId(TelbetixObject so) {
		String fun = so.getExec();
		if (fun != null) {
			FUN f = new FUNParser().parse(fun);
			if (f != null) {
				return StringUtils.substringBetween(f.getParametro(), "Ide(", ")");
			}
		}
		return null;
	}

	private static String getMdvDesc(TelbetixObject so) {
		return so.getTesto();
	}

	/**
	 * LinkedHashMap keeps the form's field order; a repeated name keeps its first position but its
	 * last value. The popup uses APOS while saved records use PARENTHESIS, and the read path
	 * parses them back with PARENTHESIS, so those two must stay in step.
	 */
	private static String getFieldsValuesString(InputPanel inputPanel, final Format format) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (InputField inputField : inputPanel.getTelbetixForm().getInputFieldList()) {
			map.put(inputField.getName(), inputField.getValue());
		}
		MapToStringConverter converter = new MapToStringConverter();
		return converter.convert(map, format);
	}

	/**
	 * Does nothing when the selected entry's exec is blank. The two checks below are independent,
	 * so an entry can match both and run both branches.
	 */
	public void onComboItemSelect(final BasicTelbetixUIComponent c) {

		final InputPanel inputPanel = (InputPanel) c;
		final TelbetixObject mdvSelectedSo = inputPanel.getMdvComboValue();

		if (null != mdvSelectedSo.getExec() && !mdvSelectedSo.getExec().trim().isEmpty()) {

			// Esegue la fun "J1;MNU;GES" come dinamismo con notify *SUB
			if (mdvSelectedSo.getCanonicalForm().equals("J1;MNU;GES")) {

				// fun di partenza
				String fun = mdvSelectedSo.getExec();
				FUN f = new FUNParser().parse(fun);
				// Makes sure notify includes *SUB: an existing notify without it gets a backslash
				// and *SUB appended, e.g. "A" becomes "A\*SUB", and an empty or null notify
				// becomes "*SUB".
				if (null != f.getNotify() && !f.getNotify().isEmpty()) {
					if (!f.getNotify().contains("*SUB"))
						f.setNotify(f.getNotify() + "\\" + "*SUB");
				} else {
					f.setNotify("*SUB");
				}

				LOGGER.info("Exec dyn with fun: " + f.toString());
				Dynamism dynamism = new Dynamism(c);
				dynamism.implicitVariables(mdvSelectedSo).exec(f.toString());
				getDynamismManager().execute(dynamism);
			}

			// Entries with canonical form J1;MNU;SETUP or type "**" run their fun for an HTML
			// response, whose data is parsed as APOS name/value pairs; keys that name no form
			// field are ignored, and each matched field keeps its previous value as old value.
			if (mdvSelectedSo.getCanonicalForm().equals("J1;MNU;SETUP") || mdvSelectedSo.getTipo().equals("**")) {

				String fun = mdvSelectedSo.getExec();
				TelbetixHtm htm = getTelbetixServiceGateway().get(TelbetixHtm.class, new FUNParser().parse(fun));
				// Output only in debug extended mode
				c.addExtendedDebug("Calling Mdv memo fun: " + fun);
				c.addExtendedDebug("Response from server: " + htm.getDebugInfo());
				final MapToStringConverter converter = new MapToStringConverter();
				final Map<String, String> map = converter.convertBack(htm.getData(), Format.APOS);
				for (Map.Entry<String, String> entry : map.entrySet()) {
					InputField inputField = inputPanel.getTelbetixForm().getInputFieldByName(entry.getKey());
					if (inputField != null) {
						inputField.setOldValue(inputField.getValue());
						inputField.setValue(entry.getValue());
					}
				}

				// The form records the chosen entry's id and text after the values are applied;
				// the event fired next has a null field to signal a change of the whole form.
				inputPanel.getTelbetixForm().setMdvId(getMdvId(mdvSelectedSo));
				inputPanel.getTelbetixForm().setMdvDesc(getMdvDesc(mdvSelectedSo));

				fieldEvent(inputPanel, null);
			}
		}

	}

	/**
	 * Builds the event from the panel, its form and the given field (null for a whole-form change)
	 * and fires it through CDI, so observers run before this method returns.
	 */
	private void fieldEvent(final InputPanel inputPanel, final InputField inputField) {
		final FieldChangedEvent<InputPanel> event = new FieldChangedEvent<>();
		event.setComp(inputPanel);
		event.setField(inputField);
		event.setForm(inputPanel.getTelbetixForm());
		getFieldChangedEvent().fire(event);
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public FUNProvider getFunProvider() {
		return funProvider;
	}

	/**
	 * Resolves the DynamismManager from the Instance on each call instead of keeping one in a
	 * field.
	 */
	public DynamismManager getDynamismManager() {
		return dynamismManager.get();
	}

	Event<FieldChangedEvent<InputPanel>> getFieldChangedEvent() {
		return fieldChangedEvent;
	}

	/**
	 * @param c the component
	 * @return the component's showMdv attribute if set, otherwise the configured default;
	 * false if the component is null
	 */
	public boolean isShowMdv(BasicTelbetixUIComponent c) {
		if(c == null) {
			return false;
		}
		Boolean showMdv = c.isShowMdv();
		if(showMdv != null) {
			return showMdv;
		} else {
			return webUpConfig.isShowMdv();
		}
	}

	/**
	 * Takes the panel from the "panel" attribute of the component JSF is currently processing, so
	 * it only works during a JSF request for that component. Keeps the names of records whose
	 * UTENTE matches the current user ignoring case; an empty query or "*BLANK" keeps them all,
	 * otherwise the name must contain the query with case kept, e.g. "ven" matches "vendite" but
	 * not "Vendite". With no current user nothing is returned.
	 */
	@SuppressWarnings("squid:S1319")
	public List<String> autocomplete(String query) {
		List<String> results = new ArrayList<>();

		FacesContext context = FacesContext.getCurrentInstance();
		final BasicTelbetixUIComponent c = (BasicTelbetixUIComponent) UIComponent.getCurrentComponent(context).getAttributes().get("panel");

		final InputPanel inputPanel = (InputPanel) c;
		ComponentIdentifier componentIdentifier = inputPanel.getComponentIdentifier();
		String fun = funBuilder.buildAsString(FunHelper.MDV_LIST, componentIdentifier.getStructure(), componentIdentifier.getContext(), MDV_CF);
		TelbetixTable currentMdvData = getTelbetixServiceGateway().get(TelbetixTable.class, new FUNParser().parse(fun));
		for (Row currentMdvRow : currentMdvData.getRows()) {
			String mdvName = currentMdvRow.get("NOME").getTelbetixObject().getCodice();
			String mdvUsername = currentMdvRow.get("UTENTE").getTelbetixObject().getCodice();

			if (getCurrentUserName() != null && getCurrentUserName().equalsIgnoreCase(mdvUsername)
					&& (StringUtils.isEmpty(query)||"*BLANK".equals(query)
							||!StringUtils.isEmpty(query) && mdvName.contains(query))) {
				results.add(mdvName);
			}
		}

		return results;
	}

	/**
	 * Save a mdv record, using informations from current input panel.
	 */
	public void saveMdv(final BasicTelbetixUIComponent c) {
		// An empty identifier only fires an ERROR message with code 99 and sends no fun. Otherwise
		// the field values are saved in PARENTHESIS format under the current user and identifier;
		// the FBKData result is not inspected, so the INFO message follows whenever the call
		// returns.
		final InputPanel inputPanel = (InputPanel) c;

		if (StringUtils.isEmpty(inputPanel.getCurrentMdvIdentifier())) {
			MessageEvent messageEvent = new MessageEvent();
			messageEvent.setTelbetixMessage(new TelbeTixMessage(99, "ERROR", "Non è possibile salvare una memorizzazione con nome vuoto. Compilare il campo di memorizzazione prima di cliccare su salva.", ""));
			messageReceived.fire(messageEvent);
		} else {
			ComponentIdentifier componentIdentifier = inputPanel.getComponentIdentifier();
			String fieldsValuesExpression = getFieldsValuesString(inputPanel, Format.PARENTHESIS);
			String fun = funBuilder.buildAsString(FunHelper.MDV_CREATE, componentIdentifier.getStructure(), componentIdentifier.getContext(), MDV_CF, getCurrentUserName(), inputPanel.getCurrentMdvIdentifier(), fieldsValuesExpression);
			LOGGER.info("Saving mdv with fun: " + fun);

			FUN parsedFun = new FUNParser().parse(fun);
			getTelbetixServiceGateway().get(FBKData.class, parsedFun);

			MessageEvent messageEvent = new MessageEvent();
			messageEvent.setTelbetixMessage(new TelbeTixMessage(30, "INFO", "La memorizzazione " + inputPanel.getCurrentMdvIdentifier() + " è stata salvata", ""));
			messageReceived.fire(messageEvent);
		}
	}

	private boolean isTxtInDatesEnabled(InputField inputField) {
		// A Cal/Txt attribute on the field decides when present ("true" in any letter case
		// enables, any other value disables); only when it is absent does the advanced
		// configuration's txtInDates flag apply.
		return Boolean.valueOf(inputField.getExtAttributeByName("Cal", "Txt"))
				|| (inputField.getExtAttributeByName("Cal", "Txt") == null
					&& webUpConfig.getConfig().getAdvancedConfiguration().isTxtInDates());
	}

	@SuppressWarnings("squid:S1319")
	public void onAutocompleteItemSelect(final BasicTelbetixUIComponent c) {
		// Reads the record named by the current identifier for the current user. Each returned
		// row's DATI is parsed with PARENTHESIS format, matching saveMdv, and the field event and
		// INFO message are fired once per row, so a read with no rows fires neither.
		final InputPanel inputPanel = (InputPanel) c;

		LOGGER.info("Selecting mdv with identifier {}", inputPanel.getCurrentMdvIdentifier());

		ComponentIdentifier componentIdentifier = inputPanel.getComponentIdentifier();
		String fun = funBuilder.buildAsString(FunHelper.MDV_READ, componentIdentifier.getStructure(), componentIdentifier.getContext(), MDV_CF, getCurrentUserName(), inputPanel.getCurrentMdvIdentifier());
		TelbetixTable currentMdvData = getTelbetixServiceGateway().get(TelbetixTable.class, new FUNParser().parse(fun));
		for (Row currentMdvRow : currentMdvData.getRows()) {
			String dati = currentMdvRow.get("DATI").getTelbetixObject().getCodice();

			MapToStringConverter converter = new MapToStringConverter();
			final Map<String, String> map = converter.convertBack(dati, Format.PARENTHESIS);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				InputField inputField = inputPanel.getTelbetixForm().getInputFieldByName(entry.getKey());
				if (inputField != null) {
					inputField.setOldValue(inputField.getValue());
					inputField.setValue(entry.getValue());

					// For date fields with dynamic dates enabled and text input off, the field
					// switches to dynamic-date mode when its value starts with "&" and back
					// otherwise; with dynamic dates disabled, such an "&" value is cleared to "".
					if (inputField.isDate()) {
						if(DynamicDatesController.isDynamicDatesEnabledByConfigOrExt(inputField, webUpConfig)) {
							if(!isTxtInDatesEnabled(inputField)) {
									inputPanel.switchDynDateField(inputField.getName(), inputField.getValue().startsWith("&"));
								}
						} else {
							if (inputField.getValue().startsWith("&")) {
								inputField.setValue("");
							}
						}
					} else {
						// Non-date fields switch to dynamic-object mode, when the extension allows
						// it, if the value starts with "$".
						if(DynamicObjectUtils.isAllowSwitchByExt(inputPanel, inputField)) {
							inputPanel.switchDynObjField(inputField.getName(), inputField.getValue().startsWith("$"));
						}
					}
				}
			}

			fieldEvent(inputPanel, null);

			MessageEvent messageEvent = new MessageEvent();
			messageEvent.setTelbetixMessage(new TelbeTixMessage(30, "INFO", "La memorizzazione " + inputPanel.getCurrentMdvIdentifier() + " è stata caricata", ""));
			messageReceived.fire(messageEvent);

		}
	}

	/**
	 * Evaluates [*USER] on the current Webup and upper-cases it, so create and read funs always
	 * carry the upper-case name; a null user stays null.
	 */
	private String getCurrentUserName() {
		String userName = webup.evaluateExpression("[*USER]");
		if (userName != null) {
			userName = userName.toUpperCase();
		}

		return userName;
	}
}
