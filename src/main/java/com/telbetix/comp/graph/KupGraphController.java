/*
 * Handles a graph click request. It finds the Graph registered under the "key" parameter, logs the
 * event, turns rowId into the position of the matching data row, and forwards that position with
 * the column and date parameters to googleChartItemSelect.
 */
package com.telbetix.comp.graph;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.ketchup.utils.KetchupUtils;

import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

@Named(("kupGraphController"))
@RequestScoped
public class KupGraphController extends ComponentController implements Serializable {

	@Inject
	GraphController graphController;

	private static final long serialVersionUID = 1L;

	public void onKupGraphClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		if (key == null) {
			return;
		}
		Graph gra = (Graph) getComponentManager().getIdentifiableComponentByKey(key);
		if (gra != null) {
	        KetchupUtils.addKupEventLog(gra, parameters);

			String rowId = parameters.get("rowId");
			String col = parameters.get("column");
			String datep = parameters.get("date");
			
			boolean found = false;
			int i=0;
			// rowId is compared as sent, with no 1-based adjustment. A null rowId never equals a
			// cell value, so it ends in the exception below.
			Iterator<Row> rowIt = gra.getData().getRows().iterator();
			while (rowIt.hasNext()) {
				String cRowId = KetchupUtils.rebaseCell(rowIt.next().get("ID"), 1, 0);
				if (cRowId.equals(rowId)) {
					found = true;
					break;
				}
				i++;
			}
			
			if (!found) {
				throw new RuntimeException("Row not found for id " + rowId);
			}

			graphController.googleChartItemSelect(key, Integer.toString(i), col, datep);
		}
	}
}
