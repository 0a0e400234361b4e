/*
 * Turns each row of the Gantt's data into a task map, keeps the maps in row order and writes them
 * with Gson as the second argument of one drawGantt call; with no data the tasks are an empty
 * array.
 */
package com.telbetix.util;

import com.google.gson.Gson;

import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.graph.GraphUtil;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The script that draws a Gantt chart in the element gnt_&lt;key&gt;: drawGantt(id, tasks), each
 * task with its row id, label, start and end (yyyy-MM-dd) and progress.
 */
public final class TelbetixToGanttUtils {

	private TelbetixToGanttUtils() {
	}

	public static String ganttToJavascript(Gantt g) {
		List<Map<String, Object>> tasks = new ArrayList<>();
		if (g.getData() != null) {
			for (Row row : g.getData().getRows()) {
				TelbetixObject task = row.get(g.getTaskColumn()).getTelbetixObject();
				Map<String, Object> t = new LinkedHashMap<>();
				t.put("id", row.getRowId());
				// An empty text falls back to the code, so a cell of code T01 and no text is
				// labelled T01.
				t.put("label", task.getTesto().isEmpty() ? task.getCodice() : task.getTesto());
				t.put("start", GraphUtil.generateDateTimeString(row.get(g.getStartColumn()).getTelbetixObject(), null));
				t.put("end", GraphUtil.generateDateTimeString(row.get(g.getEndColumn()).getTelbetixObject(), null));
				// Without a progress column every task gets 0.
				t.put("progress", g.getProgressColumn() == null ? 0 : row.get(g.getProgressColumn()).getTelbetixObject().asNumber());
				tasks.add(t);
			}
		}
		return "drawGantt('gnt_" + g.getKey() + "', " + new Gson().toJson(tasks) + ");";
	}
}
