/*
 * Handles requests sent by the box component in the browser. Most handlers read "key" from the
 * request parameters, look the Box up in the component manager and log the event through
 * KetchupUtils.addKupEventLog. They then find rows by their ID cell and hand the work to
 * BoxController. Row actions take two requests: onRowActionsLoad writes the row's actions as JSON,
 * and onRowActionClicked runs one of them by its position in the same getAllRowObjects list.
 * Multi-selection fires a CDI event, and state changes go to KupBoxPersister with the injected
 * DAO.
 */
package com.telbetix.comp.box;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.box.dao.BoxDAOTelbetix;
import com.telbetix.ketchup.comp.box.KupBoxActionsLoadEvent;
import com.telbetix.ketchup.dto.comp.mat.KetchupActionDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupAction2DTOConverter;
import com.telbetix.ketchup.utils.KetchupUtils;

import it.zenviro.comp.box.Box;
import it.zenviro.comp.popup.MultiSelectionEvent;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@RequestScoped public class KupBoxController extends ComponentController implements Serializable {

  	private static final long serialVersionUID = 1L;

	@Inject private BoxController boxController;
    @Inject private KetchupAction2DTOConverter actionConverter;
	/**
	 * Observers receive the box after its selected rows have been set.
	 */
	@Inject private Event<MultiSelectionEvent<Box>> multiSelectEvent;
	@Inject private BoxDAOTelbetix boxDAO;

	/**
	 * Passes each row's ID cell through KetchupUtils.rebaseCell with 1 and 0 and compares the
	 * result to the request id. Returns the first match in row order, or null when no row matches.
	 */
	private static Row getRow(TelbetixTable data, String rowId) {
		return data.getRows().stream()
				.filter(row -> KetchupUtils.rebaseCell(row.get("ID"), 1, 0).equals(rowId)).findFirst()
				.orElse(null);
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(KupBoxController.class);

	/**
	 * A missing key or state, or an unknown component, ends the request without effect. The state
	 * string is parsed as JSON by KupBoxPersister.
	 */
	public void onKupBoxPersistState() {
	    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	    String key = parameters.get("key");
	    if (key == null) {
	    	return;
	    }
	    String state = parameters.get("state");
	    if (state == null) {
	    	return;
	    }
	    Box box = (Box) getComponentManager().getIdentifiableComponentByKey(key);
	    if (box == null) {
	    	return;
	    }
	    KetchupUtils.addKupEventLog(box, parameters);
	    KupBoxPersister.persist(state, box, boxDAO);
	}
	
	public void onBoxClicked() {
	    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	    String key = parameters.get("key");
	    String rowID = parameters.get("rowID");
	    if ((key == null) || (rowID == null)) {
	    	return;
	    }
	    Box comp = (Box) getComponentManager().getIdentifiableComponentByKey(key);
	    if (comp == null) {
	    	LOGGER.warn("!!!!! Component key=[" + key + "] not found in component manager - could not execute dynamism 'BoxClicked'");
	    	return;
	    }
	    KetchupUtils.addKupEventLog(comp, parameters);
	    Row selectedRow = getRow(comp.getData(), rowID);
	    // An unmatched row id does nothing. When the clicked column holds a button object, its
	    // icon action runs instead of a row selection. Any other column, or no column at all,
	    // selects the row.
	    if (selectedRow != null) {
	    	String column = parameters.get("column");
		    if (column != null) {
				Cell cell = selectedRow.get(column);
				if (cell != null && cell.getTelbetixObject() != null && cell.getTelbetixObject().isButton()) {
					boxController.iconClickFromRow(comp, selectedRow, cell.getTelbetixObject());
					return;
				}
			}
		    boxController.onRowSelected(comp, selectedRow);
	    }
	}

	public void onBoxAutoSelection() {
	    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	    String key = parameters.get("key");
	    String rowID = parameters.get("rowID");
	    if ((key == null) || (rowID == null)) {
	    	return;
	    }
	    Box comp = (Box) getComponentManager().getIdentifiableComponentByKey(key);
	    if (comp == null) {
	    	LOGGER.warn("!!!!! Component key=[" + key + "] not found in component manager - could not execute dynamism 'BoxAutoSelection'");
	    	return;
	    }
	    KetchupUtils.addKupEventLog(comp, parameters);
	    Row selectedRow = getRow(comp.getData(), rowID);
	    // Selection is skipped while the box is flagged as unloaded, and the flag is cleared
	    // afterward whether or not a row was found.
	    if (selectedRow != null && !comp.isKupUnloaded()) {
		    boxController.onRowSelected(comp, selectedRow);
	    }
		comp.setKupUnloaded(false);
	}
	
	public void onBoxSelection() {
    	// For multi-selection on box
	    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	    String key = parameters.get("key");
	    String ids = parameters.get("rowIDS");
	    if ((key == null) || (ids == null)) {
	    	return;
	    }
	    Box comp = (Box) getComponentManager().getIdentifiableComponentByKey(key);
	    if (null == comp) {
	    	return;
	    }
	    KetchupUtils.addKupEventLog(comp, parameters);
	    // Ids are split on semicolons into a set, so duplicates collapse. For example, "3;5;3"
	    // matches the rows with ids 3 and 5, kept in table order, and these become the box's
	    // selected rows.
	    Set<String> idsAsSet = new HashSet<String>(Arrays.asList(ids.split(";")));
	    List<Row> selectedRows = comp.getData().getRows().stream().filter(row -> idsAsSet.contains(KetchupUtils.rebaseCell(row.get("ID"), 1, 0))).collect(Collectors.toList());
	    comp.setSelectedRows(selectedRows);
		multiSelectEvent.fire(new MultiSelectionEvent<Box>(comp));
	}

	/**
	 * Returns null when the box has no style classes. Otherwise each recognised class adds a CSS
	 * variable, e.g. "x -UP-BOX-Radius" gives "--kup-box_border-radius:10px;". Unrecognised
	 * classes add nothing, which can leave an empty string. With both radius classes present, both
	 * declarations are emitted, and as in CSS the later one takes effect.
	 */
	public String getBoxStyle(Box b) {
		if (b.getStyleClass() == null || b.getStyleClass().trim().isEmpty()) {
			return null;
		}
		String[] classes = b.getStyleClass().split("\\s+");
		String style = "";
		for (String c : classes) {
			switch (c) {
			case "-UP-BOX-Radius":
				style += "--kup-box_border-radius:10px;";
				break;
			case "-UP-BOX-BigRadius":
				style += "--kup-box_border-radius:25px;";
				break;
			}
		}
		return style;
	}
	
	/**
	 * The box arrives as the component's "value" attribute. The row's object menu is prepared
	 * before its row objects are converted, each one to a DTO carrying the request context path.
	 */
	public void onRowActionsLoad(KupBoxActionsLoadEvent event) throws IOException {
	    Box box = (Box) event.getComponent().getAttributes().get("value");
	    KetchupUtils.addKupEventLog(box, event.getEventParametersMap());
		Row row = getRow(box.getData(), event.getRowId());
		boxController.prepareRowObjectMenu(box, row);
		KetchupOptions options = new KetchupOptions();
		options.setContextRoot(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath());
		List<KetchupActionDTO> actions = row.getAllRowObjects().stream().map(child -> actionConverter.convert(child, options)).collect(Collectors.toList());		
		Jsonb jsonb = JsonbBuilder.create();
		String json = jsonb.toJson(actions);
	    FacesContext facesContext = FacesContext.getCurrentInstance();
	    // The JSON goes straight to the response writer, and responseComplete stops JSF from
	    // rendering a page after it.
	    facesContext.getResponseWriter().write(json);
	    facesContext.responseComplete();
	}
	
	public void onRowActionClicked() {
	    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
	    String key = parameters.get("key");
	    String rowID = parameters.get("rowId");
	    String index = parameters.get("index");
	    if ((key == null) || (rowID == null) || (index == null)) {
	    	return;
	    }
	    Box comp = (Box) getComponentManager().getIdentifiableComponentByKey(key);
	    KetchupUtils.addKupEventLog(comp, parameters);
	    Row row = getRow(comp.getData(), rowID);
		comp.setSelectedRow(row);
		// index is a zero-based position in the row's getAllRowObjects list, in the same order as
		// the JSON sent by onRowActionsLoad. A non-numeric value makes parseInt throw. The row is
		// marked selected before the action runs.
		TelbetixTreeNode action = row.getAllRowObjects().get(Integer.parseInt(index));
		boxController.rowActions(comp, action, row);
	}
}
