package com.telbetix.ketchup.comp.calendar;

import com.telbetix.ketchup.dto.comp.cal.KetchupCalendarDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupDataTableDTO;

import it.zenviro.comp.cal.Calendar;
import it.zenviro.transformer.table.TelbetixTable;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * A calendar as the JSON of its web component: the shown columns and the rows (its events) of its
 * answer.
 */
@Named
@RequestScoped
public class CalendarToJson {

	/** "{}" for a calendar without an answer. */
	public String toJson(Calendar cal) {
		// The answer must be a TelbetixTable; anything else throws ClassCastException. A null
		// answer gives "{}".
		TelbetixTable table = (TelbetixTable) cal.getTelbetixDataStructure();
		if (table == null) {
			return "{}";
		}
		return JsonbBuilder.create().toJson(new KetchupCalendarDTO(cal.getKey(), new KetchupDataTableDTO(table.getVisibleColumns(), table.getRows())));
	}
}
