package com.telbetix.comp.pln.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.pln.Planner;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import javax.enterprise.context.Dependent;

/**
 * Loads a planner's tasks, and the phases of one task with the planner's PhaseFun (the task's
 * cells as variables).
 */
@Dependent
public class PlannerDAOTelbetix extends AbstractComponentDAO<Planner> {

	private static final long serialVersionUID = 1L;

	/** Loads the phases of the task of that row id (from 1); nothing when there is no such task. */
	public void loadPhasesOfTask(String taskRowId, Planner comp) {
		// With no data yet, or no row of that id, the planner's phases stay as they were.
		Row task = comp.getData() == null ? null
				: comp.getData().getRows().stream().filter(r -> r.getRowId().equals(taskRowId)).findFirst().orElse(null);
		if (task == null) {
			return;
		}
		// The phase table's key is the planner's key and the row id; for example, task 3 of
		// planner PLN1 gives PLN1_3.
		Matrix phase = new Matrix(comp.getKey() + "_" + taskRowId);
		phase.setParent(comp);
		phase.setWebup(comp.getWebup());
		// The PhaseFun is evaluated with the task row's cells as implicit variables, so it can
		// name the task's fields.
		phase.setFun(new Dynamism(comp).implicitVariables(task).exec(comp.getPhaseFun()).evaluatedExec());
		TelbetixTable data = getGateway().get(TelbetixTable.class, phase.getFun());
		Planner.numberRows(data);
		phase.setTelbetixDataStructure(data);
		answered(phase, data);
		phase.setLoaded(true);
		comp.putPhase(taskRowId, phase);
	}

	/** Takes the setup; loads the planner again unless keepData. */
	public void applySetup(Planner comp, Setup setup, boolean keepData) {
		comp.setSetup(setup);
		if (!keepData) {
			update(comp);
		}
	}
}
