package it.zenviro.comp.pln;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A planner: the tasks of its FUN's table, each from a start to an end date, and on request the
 * phases of a task (a table of its own, loaded with the PhaseFun); the view state the client
 * sends is kept beside the setup.
 */
public class Planner extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	/** The view state kept outside the setup. */
	public enum unsettupped_attribute {
		viewMode, taskFilter, detailFilter, taskInitialScrollX, taskInitialScrollY, detailInitialScrollX, detailInitialScrollY
	}

	/**
	 * One value per attribute. This map is not cleared when new data arrives, so the client's view
	 * survives a reload.
	 */
	private final Map<unsettupped_attribute, Object> unsetuppedAttributes = new EnumMap<>(unsettupped_attribute.class);

	private final Map<String, Matrix> phases = new HashMap<>();

	public Planner(String key) {
		super(key);
	}

	/** Takes the table, each row numbered in a cell ID (from 1), and forgets the phases shown. */
	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// Phases are keyed by the row ids of the previous table, so they are dropped before the
		// new rows are numbered.
		phases.clear();
		if (data instanceof TelbetixTable) {
			numberRows((TelbetixTable) data);
		}
	}

	/** Puts the row's number (from 1) in a cell ID of each row that has none. */
	public static void numberRows(TelbetixTable table) {
		// putIfAbsent keeps an ID the answer already gives; only rows without one get their
		// getRowId.
		table.getRows().forEach(r -> r.putIfAbsent("ID", new Cell(new TelbetixObject("NR", "", r.getRowId()))));
	}

	public TelbetixTable getData() {
		// Throws ClassCastException when the stored data is not a table.
		return (TelbetixTable) getTelbetixDataStructure();
	}

	/** The phases of the task of that row id; null when not loaded. */
	public Matrix getPhase(String taskId) {
		// The key is the task row's id, as used in putPhase.
		return phases.get(taskId);
	}

	public void putPhase(String taskId, Matrix phase) {
		phases.put(taskId, phase);
	}

	/** Forgets the phases of the task; whether they were shown. */
	public boolean removePhase(String taskId) {
		// False also when the phases were never loaded.
		return phases.remove(taskId) != null;
	}

	/** A task's phases can be shown: a PhaseFun is set. */
	public boolean isPhaseEnabled() {
		return existsAndNotEmptyAttribute("PhaseFun");
	}

	public String getPhaseFun() {
		return getAttributeValue("PhaseFun");
	}

	public boolean isReadOnly() {
		return flag("ReadOnly");
	}

	/** The start and end date columns of the tasks (TaskDates, START|END). */
	public List<String> getTaskDates() {
		// "START|END" gives [START, END]. An empty attribute gives a single empty string, so no
		// second element exists. The list is fixed-size.
		return Arrays.asList(attr("TaskDates").split("\\|"));
	}

	/** The start and end date columns of the phases (PhaseDates, START|END). */
	public List<String> getPhaseDates() {
		return Arrays.asList(attr("PhaseDates").split("\\|"));
	}

	/** The variable a detail click puts its id under. */
	public String getDetailIdCol() {
		return attr("DetailIdCol");
	}

	public Map<unsettupped_attribute, Object> getUnsetuppedAttributes() {
		return unsetuppedAttributes;
	}

	/** The view the client last kept (day, week, month); null when none. */
	public Object getViewMode() {
		return unsetuppedAttributes.get(unsettupped_attribute.viewMode);
	}

	public void setUnsetuppedAttribute(unsettupped_attribute attribute, Object value) {
		unsetuppedAttributes.put(attribute, value);
	}

	public void removeUnsetuppedAttribute(unsettupped_attribute attribute) {
		unsetuppedAttributes.remove(attribute);
	}
}
