/*
 * Edits the list of columns a data component shows, in response to requests from the page. Each
 * edit handler takes the component's temporary setup entry and rewrites its Columns attribute as
 * pipe-separated column codes. It then makes that entry the default setup and refreshes the
 * component. The dialog path keeps state between calls: showVisibleColWizard stores the component
 * and builds the editable list, and onChangeVisibility later reads both back.
 */
package com.telbetix.columns;

import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.data.DataUpdate;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.setup.wizard.SetupWizardDAO;
import com.telbetix.setup.wizard.SetupWizardUtils;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@ViewScoped
@Named
public class ColumnsController implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Setup attribute key whose value is the pipe-separated list of column codes, for example
	 * A|B|C.
	 */
	public static final String COLUMNS = "Columns";
	
	@Inject @DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;
	
	@Inject @ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;
	
	@Inject
	FUNProvider webUpFUNProvider;
	
	/**
	 * Component bound to the columns dialog, set by showVisibleColWizard and read by
	 * onChangeVisibility and getColumnsAsObjs; the other handlers use their own parameter instead.
	 */
	private TelbetixDataComponent comp;
	
	private List<TelbetixObject> visibleColsAsTelbetixObj;

	public TelbetixDataComponent getComp() {
		return comp;
	}

	public void setComp(TelbetixDataComponent comp) {
		this.comp = comp;
	}

	public void onReorder(TelbetixDataComponent comp) {
		if (null != comp) {
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(comp);
			String value = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
					.get("columns");
			// The request parameter arrives comma-separated in display order and only the
			// separator changes, so "A,B,C" is stored as "A|B|C".
			String columns = Arrays.stream(value.split(",")).collect(Collectors.joining("|"));
			se.getAttributes().put(COLUMNS, columns);
			comp.setDefaultSetup(se);
			// A Matrix has its setup reapplied through the DAO for its type and then gets a view
			// update; every other component only gets a data-update event.
			if (comp instanceof Matrix) {
				ComponentDAO<BasicTelbetixUIComponent> dao = SetupWizardDAO.getDAOFromComponent(comp);
				dao.applySetup(comp, comp.getSetup());
				viewUpdateEvent.fire(comp);
			} else {
				dataUpdateEvent.fire(comp);
			}
		}
	}

	public List<TelbetixObject> getColumnsAsObjs() {
		return null == comp ? null : comp.originalVisibleColumns;
	}
	
	public List<TelbetixObject> getColsAsObjs() {
		return visibleColsAsTelbetixObj;
	}
	
	public void setColsAsObjs(List<TelbetixObject> l) {
		visibleColsAsTelbetixObj = l;
	}
	
	public void onRemoveColumn(TelbetixDataComponent comp) {
		if (null != comp) {
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(comp);
			String value = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
					.get("col");
			// With an explicit Columns attribute the removal works on that list; without one it
			// starts from the columns the component currently shows.
			if (null != comp.getResolvedAttributeValue(COLUMNS)) {
				// The pipe is escaped because split takes a regular expression, where a bare |
				// would split between every character.
				String[] cols = comp.getResolvedAttributeValue(COLUMNS).split("\\|");
				// Every entry equal to the requested code is dropped, so removing B from A|B|C|B
				// gives A|C; an unknown code leaves the list unchanged.
				String columns = Arrays.stream(cols).filter(s -> !s.equals(value)).collect(Collectors.joining("|"));
				se.getAttributes().put(COLUMNS, columns);
			} else {
				String columns = comp.getVisibleColumnsFromComp().stream().filter(c -> !c.getCode().equals(value))
						.map(c -> c.getCode()).collect(Collectors.joining("|"));
				se.getAttributes().put(COLUMNS, columns);
			}
			comp.setDefaultSetup(se);
			if (comp instanceof Matrix) {
				ComponentDAO<BasicTelbetixUIComponent> dao = SetupWizardDAO.getDAOFromComponent(comp);
				dao.applySetup(comp, comp.getSetup());
				viewUpdateEvent.fire(comp);
			} else {
				dataUpdateEvent.fire(comp);
			}
		}
	}

	public void onAddColumn(TelbetixDataComponent comp) {
		if (null != comp) {
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(comp);
			// Adding only works when the component already has a Columns attribute; without it the
			// method does nothing, not even a refresh.
			if (null != comp.getResolvedAttributeValue(COLUMNS)) {
				String value = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
						.get("col");
				String[] cols = comp.getResolvedAttributeValue(COLUMNS).split("\\|");
				// A code already present is not added again and the setup is left alone, but the
				// refresh below still runs; adding D to A|B gives A|B|D.
				if (!Arrays.stream(cols).anyMatch(s -> s.equals(value))) {
					List<String> colslist = Arrays.stream(cols).collect(Collectors.toList());
					colslist.add(value);
					se.getAttributes().put(COLUMNS,
							colslist.stream().collect(Collectors.joining("|")));
					comp.setDefaultSetup(se);
				}

				if (comp instanceof Matrix) {
					ComponentDAO<BasicTelbetixUIComponent> dao = SetupWizardDAO.getDAOFromComponent(comp);
					dao.applySetup(comp, comp.getSetup());
					viewUpdateEvent.fire(comp);
				} else {
					dataUpdateEvent.fire(comp);
				}
			}
		}
	}
	
	public void showVisibleColWizard(TelbetixDataComponent comp) {
		setComp(comp);
		// The first list built for a component is kept on it and never rebuilt, so it keeps the
		// columns from the first opening.
		if (null == comp.originalVisibleColumns) {
			comp.originalVisibleColumns = comp.getVisibleColumnsFromComp()
				.stream()
				.map(c -> new TelbetixObject(c.getCode(),c.getText().replace("\n", " "),"1"))
				.collect(Collectors.toList());
		}
		// Rebuilt on every call from the columns currently shown, with line breaks in headings
		// replaced by spaces.
		visibleColsAsTelbetixObj = comp.getVisibleColumnsFromComp()
				.stream()
				.map(c -> new TelbetixObject(c.getCode(),c.getText().replace("\n", " "),"1"))
				.collect(Collectors.toList());
		RequestContext rc = RequestContext.getCurrentInstance();
		rc.update("columnsDlg");
		rc.execute("PF('columnsDlg').show()");
	}
	
	public void onChangeVisibility() {
		if (null != comp) {
			// Only acts after showVisibleColWizard has bound a component.
			SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(comp);
			// Uses the tipo of each TelbetixObject, so the codes must sit in that field; the list
			// order becomes the column order.
			String columns = getColsAsObjs().stream().map(c -> c.getTipo()).collect(Collectors.joining("|"));
			se.getAttributes().put(COLUMNS, columns);
			comp.setDefaultSetup(se);
			if (comp instanceof Matrix) {
				ComponentDAO<BasicTelbetixUIComponent> dao = SetupWizardDAO.getDAOFromComponent(comp);
				dao.applySetup(comp, comp.getSetup());
				viewUpdateEvent.fire(comp);
			} else {
				dataUpdateEvent.fire(comp);
			}
		}
	}
		
}
