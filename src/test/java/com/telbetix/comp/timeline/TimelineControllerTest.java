/*
 * Builds a Timeline and an ActivityTimeline from demo files and checks the events they expose.
 * TimelineController.getModel is expected to give three events, each carrying its row and text;
 * the activity timeline groups its events by day under titles such as Friday 5 January. The last
 * test swaps the controller's DynamismManager through an anonymous subclass, so dynamisms are
 * recorded instead of run.
 */
package com.telbetix.comp.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.atm.ActivityTimelineController;
import com.telbetix.dynamism.DynamismManager;

import it.zenviro.comp.atm.ActivityTimeline;
import it.zenviro.comp.timeline.TelbetixTimelineEventData;
import it.zenviro.comp.timeline.Timeline;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.primefaces.model.timeline.TimelineEvent;
import org.primefaces.model.timeline.TimelineModel;

/** The events of a timeline and of an activity timeline from their rows. */
class TimelineControllerTest {

	static TelbetixTableImpl table(String path) throws Exception {
		return TelbetixTableImpl.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8")));
	}

	@Test
	void eventsAtTheirDateAndHour() throws Exception {
		Timeline tml = new Timeline("T1");
		// StartHourCol names the column whose hour joins the row's date, so the second event
		// starts at 14:30 on 2024-01-12.
		tml.getAttributes().put("StartHourCol", "TIME");
		tml.setTelbetixDataStructure(table("TML/DEMO_TML/_.xml"));
		TimelineModel model = new TimelineController().getModel(tml);
		assertEquals(3, model.getEvents().size());
		TimelineEvent review = model.getEvents().get(1);
		assertEquals("2024-01-12 14:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(review.getStartDate()));
		assertEquals("Review", ((TelbetixTimelineEventData) review.getData()).getText());
		// The event data keeps its source row, whose WHAT cell holds the same code as the event's
		// text.
		assertEquals("Review", ((TelbetixTimelineEventData) review.getData()).getRow().get("WHAT").getTelbetixObject().getCodice());
	}

	@Test
	void activitiesGroupedByDayWithTheirExec() throws Exception {
		ActivityTimeline atm = new ActivityTimeline("A1");
		// SelectRow holds two numbers split by a semicolon; with 2;1 the selection is on and the
		// group row number reads back as 2.
		atm.getAttributes().put("SelectRow", "2;1");
		atm.setTelbetixDataStructure(table("ATM/DEMO_ATM/_.xml"));
		assertEquals(2, atm.getEventsGroups().size());
		assertEquals("Friday 5 January", atm.getEventsGroups().get(0).getTitle());
		assertEquals(2, atm.getEventsGroups().get(0).getEvents().size());
		// Within the first day, only the second event is expected to have an exec, and the next
		// day's first event has none.
		assertTrue(atm.hasExec(atm.getEventsGroups().get(0).getEvents().get(1)));
		assertEquals(null, atm.getEventsGroups().get(1).getEvents().get(0).getExec());
		// Two columns of the demo data are expected to count as content columns.
		assertEquals(2, atm.getContentColumns().size());
		assertTrue(atm.isSelectRow());
		assertEquals(2, atm.getEventGroupRowNumber());
	}

	@Test
	void theEventSelectedAtTheStartCountsFromOne() throws Exception {
		ActivityTimeline atm = new ActivityTimeline("A1");
		// With 1;1 and a change dynamism, executeAutomaticDinamism is expected to pass that
		// dynamism with NOTE taken from the first event of the first day, counting from one.
		atm.getAttributes().put("SelectRow", "1;1");
		atm.getDynamisms().add(Dynamism.fromXml(XmlElements.parse("<Dynamism Event=\"change\" Exec=\"F(A;B;C)\"/>"), atm));
		atm.setTelbetixDataStructure(table("ATM/DEMO_ATM/_.xml"));
		List<Dynamism> run = new ArrayList<>();
		new ActivityTimelineController() {
			private static final long serialVersionUID = 1L;

			@Override
			protected DynamismManager getDynamismManager() {
				return new DynamismManager() {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute(Dynamism d) {
						run.add(d);
					}
				};
			}
		}.executeAutomaticDinamism(atm);
		assertEquals("Called ACME", run.get(0).getImplicitVariables().get("NOTE"));
	}
}
