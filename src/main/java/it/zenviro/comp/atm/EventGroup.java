package it.zenviro.comp.atm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of an activity timeline under one value of its group column (a day, say).
 */
public class EventGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;

	private final List<Event> events = new ArrayList<>();

	public EventGroup(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public List<Event> getEvents() {
		// This is the live list: ActivityTimeline appends events to it while grouping.
		return events;
	}
}
