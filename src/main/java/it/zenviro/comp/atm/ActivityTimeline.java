package it.zenviro.comp.atm;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * An activity timeline: the rows of its FUN's table (or the nodes of its tree) as events, in groups
 * of consecutive ones with the same value of the group column (GroupColumn, by default the first
 * date column).
 */
public class ActivityTimeline extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private final List<EventGroup> eventsGroups = new ArrayList<>();

	public ActivityTimeline(String key) {
		super(key);
	}

	/** A table, or a tree whose nodes are the events (the big-data service's, JB_00_11 CMP.ATM). */
	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixDataStructure.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		// The super call comes first, because getData and getGroupColumn read the structure it
		// stores. The groups are rebuilt from scratch on every load.
		super.setTelbetixDataStructure(data);
		eventsGroups.clear();
		List<Event> events = new ArrayList<>();
		// Only the root's direct children become events. Their own children stay reachable through
		// Event.getNode.
		if (data instanceof TelbetixTreeNode) {
			((TelbetixTreeNode) data).getChildren().forEach(n -> events.add(new Event(n)));
		} else if (getData() != null) {
			getData().getRows().forEach(r -> events.add(new Event(r)));
		}
		String groupColumn = getGroupColumn();
		EventGroup group = null;
		for (Event event : events) {
			// With no group column, or an event lacking its cell, the title comes from an empty
			// object. Such events therefore group together.
			TelbetixObject so = groupColumn == null || event.get(groupColumn) == null ? new TelbetixObject() : event.get(groupColumn).getTelbetixObject();
			String title = so.getTesto().isEmpty() ? so.getCodice() : so.getTesto();
			// Only consecutive events with equal titles share a group, and events are not sorted
			// first: titles A, A, B, A give three groups.
			if (group == null || !Objects.equals(group.getTitle(), title)) {
				group = new EventGroup(title);
				eventsGroups.add(group);
			}
			group.getEvents().add(event);
		}
	}

	/** The table answered; null for a tree. */
	public TelbetixTable getData() {
		return getTelbetixDataStructure() instanceof TelbetixTable ? (TelbetixTable) getTelbetixDataStructure() : null;
	}

	/** The columns of the events: the table's or the tree's; for a tree without any, the cells of its first node. */
	public Collection<Column> getColumns() {
		if (!(getTelbetixDataStructure() instanceof TelbetixTreeNode)) {
			return getData() == null ? new ArrayList<>() : getData().getColumns();
		}
		TelbetixTreeNode root = (TelbetixTreeNode) getTelbetixDataStructure();
		if (!root.getColumns().isEmpty() || root.getChildren().isEmpty()) {
			return root.getColumns();
		}
		// Columns are built from the first child's cells: code and text are the cell key, and the
		// object is that cell's type plus parameter. Cells found only in later children get no
		// column.
		return root.getChildren().get(0).getRow().entrySet().stream().map(e -> {
			Column column = new Column(e.getKey());
			column.setText(e.getKey());
			column.setOgg(e.getValue().getTelbetixObject().getTipo() + e.getValue().getTelbetixObject().getParametro());
			return column;
		}).collect(Collectors.toList());
	}

	/** The column the events are grouped by; null when none. */
	public String getGroupColumn() {
		if (existsAndNotEmptyAttribute("GroupColumn")) {
			return getAttributeValue("GroupColumn").trim();
		}
		// When there is no date column this is null, and then every event falls into a single
		// group.
		return getColumns().stream().filter(Column::isDate).map(Column::getCode).findFirst().orElse(null);
	}

	/** The columns an event shows: all but the group column. */
	public List<Column> getContentColumns() {
		String groupColumn = getGroupColumn();
		// Hidden columns are left out as well.
		return getColumns().stream().filter(c -> !c.getCode().equals(groupColumn) && !c.isHidden()).collect(Collectors.toList());
	}

	public List<EventGroup> getEventsGroups() {
		return eventsGroups;
	}

	public boolean isSelFirst() {
		return flag("SelFirst");
	}

	/** An event is selected at the start: SelectRow "group;event", both from 1. */
	public boolean isSelectRow() {
		// Only digits;digits after the trim counts: "2;3" is the third event of the second group.
		// Anything else means no selection.
		return attr("SelectRow").trim().matches("\\d+;\\d+");
	}

	/**
	 * Call only when isSelectRow is true; otherwise parseInt or the split index throws.
	 */
	public int getEventGroupRowNumber() {
		return Integer.parseInt(attr("SelectRow").trim().split(";")[0]);
	}

	public int getEventRowNumber() {
		return Integer.parseInt(attr("SelectRow").trim().split(";")[1]);
	}

	/** Clicking an event runs dynamisms. */
	public boolean hasChangeDyn() {
		// Dynamisms on either change or *ALL count.
		return !getDynamisms("change").isEmpty() || !getDynamisms("*ALL").isEmpty();
	}

	public boolean hasExec(Event event) {
		// An Exec of only spaces counts as none.
		return event.getExec() != null && !event.getExec().trim().isEmpty();
	}
}
