/*
 * Backs a spotlight search field. autocomplete sends the typed text and the state carried by the
 * field's previous item to service "JB_00_10", and turns each returned row into a suggestion. A
 * picked suggestion with info text fires a field event; one without info reruns the field's search
 * with its label, so the user steps down through nested suggestions.
 */
package com.telbetix.field.spl;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.field.FieldEventTrigger;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.SpotlightItem;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;

@Model
public class SplFieldController implements Serializable {

	private static final long serialVersionUID = 1l;

	/**
	 * Placeholders: {0} service, {1}-{3} type, parameter and typed query, {4}-{6} values carried
	 * over from the previous item, {7} history context.
	 */
	private static final String TEST_FUN = 
			"F(EXB;{0};) 1({1};{2};{3}) INPUT(StrIni({4}) Par({5}) Var({6}) HistoryCtx({7}))";

	
	/**
	 * Doubled single quotes are MessageFormat's escape for one quote, so a field with ID 7 and
	 * label abc gives PF('spl_field_7').search('abc').
	 */
	private static final String QUERY_EXEC = "PF(''spl_field_{0}'').search(''{1}'')";

	@Inject
	private TelbetixServiceGateway gateway;

	@Inject
	private Event<FieldEventTrigger> fieldEventTrigger;

	
	public List<SpotlightItem> autocomplete(String query) {

		// The field comes from the "field" attribute of the component being rendered; without it
		// no suggestion list is returned.
		InputField field = (InputField) UIComponent.getCurrentComponent(FacesContext.getCurrentInstance())
				.getAttributes().get("field");
		if (field == null) {
			return null;
		}

		SpotlightItem prevItem = field.getFieldAsSplItem();
		
		String t = field.getTelbetixObject().getTipo();
		String p = field.getTelbetixObject().getParametro();
		// Without a previous item the three carried values go out as empty strings, which the
		// service treats as a top-level search.
		String strIni = null, par = null, var = null;
		if(prevItem != null) {
			strIni = prevItem.getStrIni();
			par = prevItem.getPar();
			var = prevItem.getVar();
		} else {
			strIni = par = var = "";
		}
		
		// Service "JB_00_10" answers the query; each returned row becomes one suggestion.
		// Parentheses typed are encoded as the spotlight's services read them.
		String fun = MessageFormat.format(TEST_FUN, "JB_00_10", t, p, query.replace("(", "*{*").replace(")", "*}*"), strIni, par, var, "");
		TelbetixTable table = gateway.get(TelbetixTable.class, new FUNParser().parse(fun));

		return table.getRows().stream()
				.map(r -> new SpotlightItem(r))
				.collect(Collectors.toList());
	}

	public void onItemSelect(SelectEvent event) {
		SpotlightItem item = (SpotlightItem) event.getObject();
		InputField field = (InputField) event.getComponent().getAttributes().get("field");

		// code following is only valid in case of selected item is a final value
		String value = item.getInf();
		// The event carries the field and the component held in the "panel" attribute.
		if (value != null && !value.isEmpty()) {
			BasicTelbetixUIComponent comp = (BasicTelbetixUIComponent) event.getComponent().getAttributes().get("panel");
			FieldEventTrigger fldEvent = new FieldEventTrigger();
			fldEvent.setComp(comp);
			fldEvent.setField(field);
			fieldEventTrigger.fire(fldEvent);
		} else {
			// The label becomes the new query for the same field's search, and the service answers
			// with the next level when StrIni matches it.
			RequestContext.getCurrentInstance()
					.execute(MessageFormat.format(QUERY_EXEC, field.getSecureID(), escapeJs(item.getLabel())));
		}
	}

	// escapes text placed inside a single-quoted JavaScript string
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

}
