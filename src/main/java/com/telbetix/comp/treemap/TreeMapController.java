/*
 * Handles tree map requests from the page, finding the component by its key request parameter. On
 * selection it takes the chosen data row and runs the component's event dynamisms with that row's
 * values as implicit variables. displayNotification rebuilds the rows to find negative-valued
 * nodes and fires a warning message event naming them.
 */
package com.telbetix.comp.treemap;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.event.MessageEvent;

import it.zenviro.comp.treemap.TreeMap;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;

@Model
public class TreeMapController extends ComponentController {

	@Inject
	private Event<MessageEvent> msgEvent;

	public void onSelect() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

		String key = parameters.get("key");
		String row = parameters.get("row");
		if (key != null && row != null) {
			TreeMap treeMap = (TreeMap) getComponentManager().getIdentifiableComponentByKey(key);
			int rowIndex = Integer.parseInt(row);
			// The row parameter is a zero-based index into the data rows. A non-numeric value
			// throws NumberFormatException; an out-of-range one throws IndexOutOfBoundsException.
			Row selectedRow = treeMap.getData().getRows().get(rowIndex);

			TelbetixObject userObject = selectedRow.get("TREEMAP_ID").getTelbetixObject();

			// Every cell except the node and parent identifiers becomes an implicit variable keyed
			// by its column name.
			Map<String, TelbetixObject> treeNodeRow = selectedRow.entrySet().stream()
					.filter(p -> !p.getKey().equals("TREEMAP_ID") && !p.getKey().equals("Parent"))
					.collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue().getTelbetixObject()));

			// Dynamisms for click, Dblclick, Change, *ALL and defaultevent run in that order. The
			// list returned for click is extended in place with the others.
			List<Dynamism> dyns = treeMap.getDynamisms("click");
			dyns.addAll(treeMap.getDynamisms("Dblclick"));
			dyns.addAll(treeMap.getDynamisms("Change"));
			dyns.addAll(treeMap.getDynamisms("*ALL"));
			dyns.addAll(treeMap.getDynamisms("defaultevent"));

			dyns.stream().forEach(d -> {
				d.implicitVariables(userObject);
				d.implicitVariables(treeNodeRow);
				getDynamismManager().execute(d);
			});

		}
	}

	public String getJSON(TreeMap comp) {
		return TelbetixTreeMapBuilder.getJSON(comp);

	}

	private void addNotification(List<String> hiddenNodes) {
		MessageEvent messageEvent = new MessageEvent();

		TelbeTixMessage telbeTixMessage = new TelbeTixMessage(60, "WARN",
				"Unable to display nodes " + String.join(", ", hiddenNodes) + " because they have a negative value",
				null);
		telbeTixMessage.setMode(TelbeTixMessage.Mode.TN);
		telbeTixMessage.setGravity(TelbeTixMessage.Gravity.WARNING);

		messageEvent.setTelbetixMessage(telbeTixMessage);

		msgEvent.fire(messageEvent);

		// Asks PrimeFaces to re-render messaggesForm in this response after the event is fired.
		RequestContext.getCurrentInstance().update("messaggesForm");
	}

	public void displayNotification() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

		String key = parameters.get("key");
		if (key != null) {
			TreeMap treeMap = (TreeMap) getComponentManager().getIdentifiableComponentByKey(key);
			List<String> hiddenNodes = TelbetixTreeMapBuilder.getHiddenNodes(treeMap);
			// Nothing is fired when no node has a negative value.
			if (hiddenNodes.size() > 0) {
				addNotification(hiddenNodes);
			}
		}
	}
}
