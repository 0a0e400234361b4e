/*
 * Request-scoped JSF bean that handles AJAX events sent by a planner component. Each handler reads
 * the request parameters and finds the Planner through its "key". It logs the event, then takes
 * one of several paths: rewrites date cells in the task or phase table, fires the dynamisms
 * registered for the event, loads a task's phases and returns them as JSON callback parameters, or
 * hands the client state to KupPlannerPersister. Most handlers do nothing on a read-only planner.
 * State persistence and phase expansion in onTaskClick skip that check.
 */
package com.telbetix.comp.pln;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.pln.dao.PlannerDAOTelbetix;
import com.telbetix.ketchup.comp.matrix.MatrixToJson;
import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixDTO;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.pln.Planner;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;

import org.apache.commons.lang.StringUtils;
import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@RequestScoped
public class KupPlannerController extends ComponentController implements Serializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(KupPlannerController.class);

	private static final long serialVersionUID = 1L;

	/**
	 * This shared static SimpleDateFormat is not thread-safe, so formatDate parses with it only
	 * while holding its lock.
	 */
	private static final SimpleDateFormat ISO_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	
  @Inject
  private MatrixToJson matToJson;

  @Inject
  private PlannerDAOTelbetix plannerDAO;
  
  /**
   * The constant names are passed to getDynamisms through name(), so renaming one changes which
   * dynamisms are found.
   */
  private enum supported_dyn{click,resize,change,detailclick};

	/**
	 * Persiste le modifiche di stato del planner, mandate nel parametro state
	 * 
	 */
  public void onKupPlnPersistState() {
		// Both "key" and "state" must be present. No read-only check is made, so the state is
		// persisted even for a read-only planner.
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		if (key == null) {
			return;
		}
		String state = parameters.get("state");
		if (state == null) {
			return;
		}
    Planner planner = getPlanner(parameters);
		if (planner == null) {
			return;
		}
    KetchupUtils.addKupEventLog(planner, parameters);
		LOGGER.debug("KupPlannerController.onKupPlnPersistState");
    KupPlannerPersister.persist(state, planner, plannerDAO);
  }

  /**
	 * Gestisce il cambio date di una fase
	 * 
	 */
  public void onPhaseChangeDate() throws Exception {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		Planner comp = getPlanner(parameters);
		if (comp == null || comp.isReadOnly()) {
			return;
		}
		KetchupUtils.addKupEventLog(comp, parameters);
    String taskRowId = parameters.get("taskRowId");
    String phaseRowId = parameters.get("phaseRowId");
    String startDate = parameters.get("startDate");
    String endDate = parameters.get("endDate");
		if (taskRowId == null || phaseRowId == null || startDate == null || endDate == null) {
			return;
		}
		
		// The phase table is null when no phase matrix is loaded for the task. In that case getRow
		// finds no row and no date is changed.
		UITelbetixTable phaseData = comp.getPhase(taskRowId) == null ? null : comp.getPhase(taskRowId).getData();

    updateDateVariables(comp.getPhaseDates(), phaseData, startDate, endDate, phaseRowId);

		// Phase date changes fire "resize" dynamisms, while task date changes fire "change".
		fireDynamism(comp, phaseData, phaseRowId, supported_dyn.resize);
  }

  /**
	 * Gestisce il click su una fase
	 * 
	 */
	public void onPhaseClick() throws IOException {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		Planner comp = getPlanner(parameters);
		if (comp == null || comp.isReadOnly()) {
			return;
		}
		KetchupUtils.addKupEventLog(comp, parameters);
    String taskRowId = parameters.get("taskRowId");
    String phaseRowId = parameters.get("phaseRowId");
		if (taskRowId == null || phaseRowId == null) {
			return;
		}
		
		fireDynamism(comp, comp.getPhase(taskRowId) == null ? null : comp.getPhase(taskRowId).getData(), phaseRowId, supported_dyn.click);
  }
  
  /**
	 * Gestisce il cambio date di un task
	 * 
	 */
  public void onTaskChangeDate() throws Exception {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		Planner comp = getPlanner(parameters);
		if (comp == null || comp.isReadOnly()) {
			return;
		}
		KetchupUtils.addKupEventLog(comp, parameters);
    String taskRowId = parameters.get("taskRowId");
    String startDate = parameters.get("startDate");
    String endDate = parameters.get("endDate");
		if (taskRowId == null || startDate == null || endDate == null) {
			return;
		}

    // Task dates are written into the planner's main table, using the columns from getTaskDates.
    updateDateVariables(comp.getTaskDates(), comp.getData(), startDate, endDate, taskRowId);

		fireDynamism(comp, comp.getData(), taskRowId, supported_dyn.change);
  }
  
	/**
	 * Gestisce il click su un task
	 * 
	 */
	public void onTaskClick() throws IOException {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		Planner comp = getPlanner(parameters);
		if (comp == null) {
			return;
		}
		KetchupUtils.addKupEventLog(comp, parameters);
    String taskRowId = parameters.get("taskRowId");
		if (taskRowId == null) {
			return;
		}
		
		// With phases enabled, a click toggles the task's phases. If removePhase returns true, the
		// handler stops. Otherwise the phases are loaded and sent to the client. This branch
		// ignores read-only, but the dynamism branch respects it.
		if (comp.isPhaseEnabled()) {
			String id = parameters.get("id");
			if (id == null) {
				return;
			}
			if (comp.removePhase(taskRowId)) {
				return;
			}
			onKupPlannerShowPhases(comp, id, taskRowId);
		} else {
			if (comp.isReadOnly()) {
				return;
			}
			fireDynamism(comp, comp.getData(), taskRowId, supported_dyn.click);
		}
  }
	/**
	 * Gestisce il click sul bottone detail
   * 
	 */
	public void onDetailClick() throws IOException {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		Planner comp = getPlanner(parameters);
		if (comp == null || comp.isReadOnly()) {
			return;
		}
		KetchupUtils.addKupEventLog(comp, parameters);
    String id = parameters.get("id");
		if (id == null) {
			return;
		}
    // The detail id goes under "K1" and under the planner's detail id column. Unlike fireDynamism,
    // earlier implicit variables are not cleared here.
    List<Dynamism> dyns = comp.getDynamisms(supported_dyn.detailclick.name());
    if (dyns != null && !dyns.isEmpty()) {
      dyns.stream().forEach(
					d -> {
                d.getImplicitVariables().put("K1", id);
                d.getImplicitVariables().put(comp.getDetailIdCol(), id);
                getDynamismManager().execute(d);
              }
      );
    }
  }
  
	/**
	 * Modifica gli eventuali oggetti contenenti le date
	 * 
	 * @param columns colonne con le date
	 * @param table dati contenuti
	 * @param startDate data di inizio in formato iso
	 * @param endDate data di fine in formato iso
	 * @param rowId row-id modificato
	 */
  private void updateDateVariables(List<String> columns, TelbetixTable table, String startDate, String endDate, String rowId) throws Exception {
		// Index 0 of columns is the start-date column and index 1 the end-date column. If a date
		// string is empty, that side is skipped. A missing start cell returns early, so the end
		// date is then not updated either.
		Row row = getRow(table, rowId);
		if (row == null) {
			return;
		}
		
		if (StringUtils.isNotEmpty(startDate)) {
			Cell cell = row.get(columns.get(0));
			if (cell == null) {
				return;
			}
			cell.getTelbetixObject().setCodice(formatDate(cell, startDate));
		}

		if (StringUtils.isNotEmpty(endDate)) {
			Cell cell = row.get(columns.get(1));
			if (cell == null) {
				return;
			}
			cell.getTelbetixObject().setCodice(formatDate(cell, endDate));
		}
  }
  
	/**
	 * Formatta la data in formato TelbeTix partendo da quella ISO
	 * 
	 * @param cell cella contenente la data, per recuperarne il formato
	 * @param isoDate data in formato ISO
	 */
	private String formatDate(Cell cell, String isoDate) throws ParseException {
		// Parses the ISO date under the shared formatter's lock, then formats it with the pattern
		// taken from the cell's own object. With the cell pattern "yyyyMMdd", for example, the
		// result is the ISO text without its dashes.
		Date date;
		synchronized (ISO_FORMATTER) {
			date = ISO_FORMATTER.parse(isoDate);
		}
		SimpleDateFormat formatter = new SimpleDateFormat(TelbetixObject.retrieveSimpleDateFormat(cell.getTelbetixObject()));
		return formatter.format(date);
	}

	/**
	 * Recupera le fasi per un singolo task
	 * 
	 * @param comp componente
	 * @param id valore 
	 * @param taskRowId row-id del task
	 */
	private void onKupPlannerShowPhases(Planner comp, String id, String taskRowId) throws IOException {
		// The phases must be loaded into comp before getPhase can return them. A null DTO is sent
		// to the client as "{}".
		plannerDAO.loadPhasesOfTask(taskRowId, comp);
		Matrix matrix = comp.getPhase(taskRowId);
		KetchupMatrixDTO dto = getMatToJson().getMatrixDTO(matrix);
		Jsonb jsonb = JsonbBuilder.create();
		String json = dto == null ? "{}" : jsonb.toJson(dto.getData());
		RequestContext reqCtx = RequestContext.getCurrentInstance();
		// The client receives the phase rows as "json", the action "expand", the clicked task id
		// and the planner key.
		reqCtx.addCallbackParam("json", json);
		reqCtx.addCallbackParam("type", "expand");
		reqCtx.addCallbackParam("taskId", id);
		reqCtx.addCallbackParam("key", comp.getKey());
	}

  private void fireDynamism(Planner comp, TelbetixTable data, String rowId, supported_dyn dyn) {
    List<Dynamism> dyns = comp.getDynamisms(dyn.name());
    if (dyns != null && !dyns.isEmpty()) {
			LOGGER.debug(new StringBuilder("PLN - Managing ").append(dyn.name()).append(" dynamisms").toString());
			// The row is looked up once and shared by every dynamism. It is null when the table is
			// null or no row id matches.
			Row row = getRow(data, rowId);
			dyns
				.stream()
				.forEach(
					d -> {
						// Clearing first keeps variables from an earlier event from leaking into
						// this execution.
						d.getImplicitVariables().clear();
						MatExuUtil.addRowVariablesToDynamism(row, d, data);
						getDynamismManager().execute(d);
					});
    }
  }

	private Row getRow(TelbetixTable data, String rowId) {
		if (data == null) {
			return null;
		}
		// A row matches when the value KetchupUtils.rebaseCell derives from its "ID" cell equals
		// rowId. The first match wins.
		return data.getRows().stream().filter(row -> KetchupUtils.rebaseCell(row.get("ID"), 1, 1).equals(rowId)).findFirst().orElse(null);
	}

	private Planner getPlanner(Map<String,String> parameters) {
		String key = parameters.get("key");
		if (key == null) {
			return null;
		}
		// The key must identify a Planner, otherwise this cast throws ClassCastException. An
		// unknown key yields whatever the component manager returns for it.
		return (Planner)getComponentManager().getIdentifiableComponentByKey(key);
	}

	private MatrixToJson getMatToJson() {
		return matToJson;
	}
}
