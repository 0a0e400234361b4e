/*
 * Handles a chart click request. It reads the request parameters, finds the Graph registered under
 * the "key" parameter, logs the event and forwards the selection to the injected GraphController.
 * For grouped graphs, the clicked position is resolved against the first extracted series, and a
 * synthetic two-cell row is sent. For other graphs, the 1-based rowId is mapped to a position in
 * the graph's data rows. A missing key, an unknown graph or unusable grouped input ends the call
 * without a selection.
 */
package com.telbetix.comp.graph;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.ketchup.utils.KetchupUtils;

import it.zenviro.comp.graph.Graph;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.map.LinkedMap;
import org.primefaces.model.chart.ChartSeries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(("kupEChartController"))
@RequestScoped
public class KupEChartController extends ComponentController implements Serializable {

	@Inject
	GraphController graphController;

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(KupEChartController.class);

	public void onKupEChartClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		if (key == null) {
			return;
		}
		Graph gra = (Graph) getComponentManager().getIdentifiableComponentByKey(key);
		if (gra != null) {
	        KetchupUtils.addKupEventLog(gra, parameters);

			// Any of rowId, columnId, x and y may be null. The values x and y are passed on to the
			// selection unchanged.
			String rowId = parameters.get("rowId");
			String columnId = parameters.get("columnId");
			String x = parameters.get("x");
			String y = parameters.get("y");
			
			if(gra.isGroupData()) {
				List<ChartSeries> groupedSeries = GraphHelper.extractSeries(gra);
				// Only the first extracted series is used below, both for its keys and for the
				// clicked value.
				if(groupedSeries == null || groupedSeries.isEmpty()) {
					LOGGER.warn("No grouped series extracted!!!");
					return;
				}
				
				// The clicked rowId is read as a position in this key array.
				Object[] keysList = groupedSeries.get(0).getData().keySet().toArray();

				// isNumeric accepts only digit strings, so null, empty and negative values stop
				// here. A digit string beyond int range still passes and makes parseInt below
				// throw NumberFormatException.
				if(!StringUtils.isNumeric(rowId)) {
					LOGGER.warn("[rowId=" + rowId + "] is not numeric!!!");
					return;
				}
				
				int rowIdInt = Integer.parseInt(rowId);
				// Valid positions run from 0 to length-1. With 4 keys, rowId "4" is rejected and
				// "3" picks the last key.
				if(keysList.length <= rowIdInt) {
					LOGGER.warn("[rowId=" + rowId + "] >= [keysList.length=" + keysList.length + "]!!!");
					return;
				}
				
				// The cast assumes grouped series use TelbetixObject keys and Number values.
				TelbetixObject keyObj = (TelbetixObject) keysList[rowIdInt];
				Number valueObj = groupedSeries.get(0).getData().get(keyObj);
				// LinkedMap keeps insertion order, so the row holds the series cell first and the
				// axis cell second.
				LinkedMap<String, Cell> map = new LinkedMap<String, Cell>();
				String serie = null;
				if(gra.getSeriesColumns() != null && !gra.getSeriesColumns().isEmpty() && gra.getSeriesColumns().get(0) != null) {
					serie = gra.getSeriesColumns().get(0).getCode();
				}
				if(StringUtils.isBlank(serie)) {
					LOGGER.warn("No serie found!!!");
					return;
				}
				String asse = null;
				if(gra.getAxes() != null && !gra.getAxes().isEmpty() && gra.getAxes().get(0) != null) {
					asse = gra.getAxes().get(0).getCode();
				}
				if(StringUtils.isBlank(asse)) {
					LOGGER.warn("No axe found!!!");
					return;
				}

				Column colSerie = gra.getData().getColumnByName(serie);
				if(colSerie == null) {
					LOGGER.warn("Column [" + serie + "] for serie not found in data!!!");
					return;					
				}
				// The value is rewrapped as a TelbetixObject with the series column's type and
				// parameter and the number's text.
				map.put(serie, new Cell(new TelbetixObject(colSerie.getColumnObject().getTipo(), colSerie.getColumnObject().getParametro(), valueObj.toString())));
				map.put(asse, new Cell(keyObj));
				Row row = new Row(map, true);

				graphController.chartItemSelect(key, gra.getSeriesColumns().get(0).getCode(), keyObj, row, null, x, y);
				
			} else {
				// rowIndex stays null when rowId is blank, and the selection is then sent without
				// a row.
				String rowIndex = null;
				if (StringUtils.isNotBlank(rowId)) {
					// The incoming id is 1-based and becomes 0-based text here, so "3" turns into
					// "2". Non-numeric text throws NumberFormatException here.
					rowId = Integer.parseInt(rowId)-1 + "";
					boolean found = false;
					int i=0;
					// i ends as the 0-based position of the first row whose rebased ID equals the
					// decremented id. For example, a match on the third row gives rowIndex "2".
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
					rowIndex = Integer.toString(i);
				}
				
				graphController.chartItemSelect(key, rowIndex, columnId, null, x, y);
			}
		}	
	}

}
