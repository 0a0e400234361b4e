package it.zenviro.comp.atm;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * An activity timeline: the rows of its FUN's table as events, in groups of consecutive rows with
 * the same value of the group column (GroupColumn, by default the first date column).
 */
public class ActivityTimeline extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private final List<EventGroup> eventsGroups = new ArrayList<>();

	public ActivityTimeline(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		eventsGroups.clear();
		if (getData() == null) {
			return;
		}
		String groupColumn = getGroupColumn();
		EventGroup group = null;
		for (Row row : getData().getRows()) {
			TelbetixObject so = groupColumn == null || row.get(groupColumn) == null ? new TelbetixObject() : row.get(groupColumn).getTelbetixObject();
			String title = so.getTesto().isEmpty() ? so.getCodice() : so.getTesto();
			if (group == null || !Objects.equals(group.getTitle(), title)) {
				group = new EventGroup(title);
				eventsGroups.add(group);
			}
			group.getEvents().add(new Event(row));
		}
	}

	public TelbetixTable getData() {
		return (TelbetixTable) getTelbetixDataStructure();
	}

	/** The column the events are grouped by; null when none. */
	public String getGroupColumn() {
		if (existsAndNotEmptyAttribute("GroupColumn")) {
			return getAttributeValue("GroupColumn").trim();
		}
		return getData() == null ? null : getData().getColumns().stream().filter(Column::isDate).map(Column::getCode).findFirst().orElse(null);
	}

	/** The columns an event shows: all but the group column. */
	public List<Column> getContentColumns() {
		String groupColumn = getGroupColumn();
		return getData() == null ? new ArrayList<>()
				: getData().getColumns().stream().filter(c -> !c.getCode().equals(groupColumn) && !c.isHidden()).collect(Collectors.toList());
	}

	public List<EventGroup> getEventsGroups() {
		return eventsGroups;
	}

	public boolean isSelFirst() {
		return flag("SelFirst");
	}

	/** An event is selected at the start: SelectRow "group;event", both from 1. */
	public boolean isSelectRow() {
		return attr("SelectRow").trim().matches("\\d+;\\d+");
	}

	public int getEventGroupRowNumber() {
		return Integer.parseInt(attr("SelectRow").trim().split(";")[0]);
	}

	public int getEventRowNumber() {
		return Integer.parseInt(attr("SelectRow").trim().split(";")[1]);
	}

	/** Clicking an event runs dynamisms. */
	public boolean hasChangeDyn() {
		return !getDynamisms("change").isEmpty() || !getDynamisms("*ALL").isEmpty();
	}

	public boolean hasExec(Event event) {
		return event.getExec() != null && !event.getExec().trim().isEmpty();
	}
}
