/*
 * Adds the column named by the request parameter column to a data component's shown columns. It
 * writes the joined list to the in-use temporary setup entry, reapplies the setup through the DAO
 * of the component's kind, then fires a view update so the page redraws.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.setup.wizard.SetupWizardUtils;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The card of a table's object: the column it adds to the table (request parameter column) joins
 * the table's shown columns, at their end.
 */
@Named
@RequestScoped
public class KupCardController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onCardApplyExtraColumn(TelbetixUIComponent comp) {
		String column = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("column");
		// A component without data, or a missing or blank parameter, leaves everything untouched.
		if (!(comp instanceof TelbetixDataComponent) || column == null || column.trim().isEmpty()) {
			return;
		}
		TelbetixDataComponent data = (TelbetixDataComponent) comp;
		SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(data);
		List<String> columns = new ArrayList<>();
		// The columns attribute holds codes joined by |; when it is empty, the codes of the
		// columns shown now start the list, so the new column lands after them.
		String current = data.getAttributeValue(SetupFieldType.EXB_COLUMNS.getName());
		if (current != null && !current.trim().isEmpty()) {
			columns.addAll(Arrays.asList(current.split("\\|")));
		} else {
			data.getVisibleColumnsFromComp().forEach(c -> columns.add(c.getCode()));
		}
		// Example: current A|B and column C give A|B|C, while column B leaves A|B as it is.
		if (!columns.contains(column)) {
			columns.add(column);
		}
		se.getAttributes().put(SetupFieldType.EXB_COLUMNS.getName(), columns.stream().collect(Collectors.joining("|")));
		data.setDefaultSetup(se);
		// The DAO is created for the component's kind from its type literal; its applySetup clears
		// the component and loads it again with the new entry.
		ComponentDAO dao = CDIServiceLocator.createInstance(data.getComponentType().getTypeLiteral().getType());
		dao.applySetup(data, data.getSetup());
		viewUpdateEvent.fire(data);
	}
}
