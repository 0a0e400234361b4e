/*
 * Builds a PrimeFaces timeline model from the rows of a Timeline component's table and runs the
 * component's dynamisms when an event is selected. getModel stores the model in the Timeline's
 * cache, so later calls return the same instance. Start and end dates come from date columns,
 * optionally moved to a time read from an HHMMSS hour column through getDate and adjustCalendar.
 * onSelect gathers the dynamisms bound to several event names, loads the selected row's cells into
 * their implicit variables and executes each one.
 */
package com.telbetix.comp.timeline;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.webui.css.CSSStyleClassGenerator;

import it.zenviro.comp.timeline.TelbetixTimelineEventData;
import it.zenviro.comp.timeline.Timeline;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.event.timeline.TimelineSelectEvent;
import org.primefaces.model.timeline.TimelineEvent;
import org.primefaces.model.timeline.TimelineModel;

@Model
public class TimelineController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when any step throws, such as a missing column or a value that is not a date;
	 * getModel then skips the row. A null hour column, or a null object in it, keeps the time that
	 * comes with the date.
	 */
	private static Date getDate(final Row row, final String dateCol, final String hourCol) {
		try {
			final Calendar cal = Calendar.getInstance();
			cal.setTime(row.get(dateCol).getTelbetixObject().asDate());
			if (hourCol != null) {
				final TelbetixObject so = row.get(hourCol).getTelbetixObject();
				if (so != null) {
					adjustCalendar(cal, so.getCodice().trim());
				}
			}
			return cal.getTime();
		} catch (final Throwable ex) {
			return null;
		}
	}

	/**
	 * Applies a time in HHMMSS form to the calendar, carrying overflowing values
	 * into the next larger field.
	 */
	private static void adjustCalendar(final Calendar cal, final String codice) {
		// Codes of any other length are ignored, so the date's own time stays. Example "253000":
		// h=25, m=30, s=0, so the hour field is set to 1, the minute to 30 and the second to 0,
		// and then one day is added because 25/24 = 1.
		if (codice.length() == 6) {
			try {
				// All three fields are parsed before any set, so a non-numeric code leaves the
				// calendar untouched.
				int h = Integer.parseInt(codice.substring(0, 2));
				int m = Integer.parseInt(codice.substring(2, 4));
				final int s = Integer.parseInt(codice.substring(4, 6));
				cal.set(Calendar.HOUR, h % 24);
				cal.set(Calendar.MINUTE, m % 60);
				cal.set(Calendar.SECOND, s % 60);
				if (h > 23) {
					cal.add(Calendar.DATE, h / 24);
				}
				if (m > 59) {
					cal.add(Calendar.HOUR, m / 60);
				}
				if (s > 59) {
					cal.add(Calendar.MINUTE, s / 60);
				}
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public TimelineModel getModel(final Timeline tml) {
		// The cached object is returned as it is, without reading the table again.
		if (tml.getCache() != null) {
			return (TimelineModel) tml.getCache();
		}
		final TimelineModel model = new TimelineModel();
		// The model is cached before any rows are added, so an early return below still leaves an
		// empty model in the cache for later calls.
		tml.setCache(model);
		// With no explicit column, the first date column and the first text-object column are
		// used, and a missing one gives an empty model.
		final String dateColumn = tml.hasDateColumn() ? tml.getDateColumn()
				: tml.getData().getColumns().stream().filter(c -> c.isDate()).map(c -> c.getCode()).findFirst()
						.orElse(null);
		final String descrColumn = tml.hasDescriptionColumn() ? tml.getDescriptionColumn()
				: tml.getData().getColumns().stream().filter(c -> c.isTextObj()).map(c -> c.getCode()).findFirst()
						.orElse(null);
		if (dateColumn == null || descrColumn == null) {
			return model;
		}
		final String endDateColumn = tml.getEndDateColumn();
		final String styleColumn = tml.getStyleColumn();
		final String startHour = tml.getStartHour();
		final String endHour = tml.getEndHour();
		final String groupCol = tml.getGroupColumn();
		final boolean isProgress = tml.isProgressCol();
		// Each row gives at most one event, and only when its start date resolves.
		tml.getData().getRows().stream().forEach(row -> {
			String styleClass = "";
			final TelbetixTimelineEventData ev = new TelbetixTimelineEventData(
					row.get(descrColumn).getTelbetixObject().getCodice(), row);
			final Date date = getDate(row, dateColumn, startHour);
			if (date != null) {
				final TimelineEvent e = new TimelineEvent(ev, date);
				// The end date is set only when the end column holds a non-empty code that parses
				// to a date, otherwise the event keeps just its start.
				if (endDateColumn != null && row.get(endDateColumn) != null) {
					final TelbetixObject so = row.get(endDateColumn).getTelbetixObject();
					if (null != so.getCodice() && !so.getCodice().isEmpty()) {
						final Date endDate = getDate(row, endDateColumn, endHour);
						if (endDate != null) {
							e.setEndDate(endDate);
						}
					}
				}
				// Example: progress 40 gives "percentage40", which is placed directly before any
				// class generated from the style column.
				if (isProgress) {
					final String progressCol = tml.getProgressColumn();
					final int progress = row.get(progressCol).getTelbetixObject().asNumber().intValue();
					styleClass += "percentage" + String.valueOf(progress);
					ev.setProgress(progress);
				}
				if (styleColumn != null) {
					e.setStyleClass(styleClass
							+ CSSStyleClassGenerator.getSecureCellGClass(row.get(styleColumn).getTelbetixObject().getCodice(), tml));
				} else if (!styleClass.isEmpty()) {
					e.setStyleClass(styleClass);
				}
				if (groupCol != null) {
					// The group is the row's group-column code with its double quotes replaced.
					e.setGroup(row.get(groupCol).getTelbetixObject().getCodice().replaceAll("\"", "&quote;"));
				}

				model.add(e);
			}
		});

		return model;
	}

	public void onSelect(final TimelineSelectEvent e) {
		// The Timeline is read from the "tml" attribute of the component that is handling the
		// request.
		final UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
		final Timeline tml = (Timeline) uiComponent.getAttributes().get("tml");
		// The event names are queried in this order: dateselect, click, change, *ALL.
		final List<Dynamism> dyns = tml.getDynamisms("dateselect");
		dyns.addAll(tml.getDynamisms("click"));
		dyns.addAll(tml.getDynamisms("change"));
		dyns.addAll(tml.getDynamisms("*ALL"));
		if (!dyns.isEmpty()) {
			final TelbetixTimelineEventData ev = (TelbetixTimelineEventData) e.getTimelineEvent().getData();
			dyns.stream().forEach(d -> {
				// Before each dynamism runs, every cell of the selected row is put into its
				// implicit variables, keyed by column code and holding the cell's code.
				ev.getRow().entrySet().forEach(entry -> {
					d.getImplicitVariables().put(entry.getKey(),
							entry.getValue().getTelbetixObject().getCodice());
				});
				getDynamismManager().execute(d);
			});
		}
	}

}
