/*
 * Serves the activity timeline view by turning event selections and detail clicks into dynamism
 * runs, and by building the inline CSS and element ids the view uses. A selection runs the event's
 * own exec command when it has one. Otherwise it runs every dynamism registered under "change" and
 * "*ALL", each bound to the selected event's row. The style getters read resolved setup attributes
 * and format them through getColorForAttribute.
 */
package com.telbetix.comp.atm;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.webui.css.CSSStyleClassGenerator;

import it.zenviro.comp.atm.ActivityTimeline;
import it.zenviro.comp.atm.Event;
import it.zenviro.comp.atm.EventGroup;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.util.TelbetixUtils;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

@Named(value = "atmController")
@RequestScoped
public class ActivityTimelineController extends ComponentController {

	/**
	 * The group and event numbers are zero-based positions in getEventsGroups() and in that
	 * group's events. A non-blank exec on the event runs and returns at once, so the registered
	 * dynamisms are skipped. A null event always falls through to them.
	 */
	public void onChange(ActivityTimeline atm, Event event, int eventGroupRowNumber, int eventRowNumber) {
		List<Dynamism> dyns = atm.getDynamisms("change");
		dyns.addAll(atm.getDynamisms("*ALL"));
		if (null != event) {
			String exec = event.getExec();
			if (exec != null && !exec.trim().isEmpty()) {
				Dynamism d = new Dynamism(atm).implicitVariables(event).exec(exec);
				getDynamismManager().execute(d);
				return;
			}
		}
		dyns.forEach(d -> {
			d.implicitVariables((Row) atm.getEventsGroups().get(eventGroupRowNumber).getEvents().get(eventRowNumber));
			getDynamismManager().execute(d);
		});
	}

	public void executeAutomaticDinamism(ActivityTimeline atm) {
		if (atm.getEventsGroups() == null || atm.getEventsGroups().isEmpty()) {
			return;
		}
		// selFirst is checked first, so it wins over selectRow. Passing (0, 1) picks the first
		// event of the first group, because the overload subtracts one from the event number.
		if (atm.isSelFirst()) {
			executeAutomaticDinamism(atm, 0, 1);
		} else if (atm.isSelectRow()) {
			// The stored numbers are one-based; the group is shifted here and the event inside
			// the overload, so stored (1, 1) reaches group 0, event 0.
			executeAutomaticDinamism(atm, atm.getEventGroupRowNumber() - 1, atm.getEventRowNumber());
		}
	}

	private void executeAutomaticDinamism(ActivityTimeline atm, int eventGroupRowNumber, int eventRowNumber) {
		List<Dynamism> dyns = atm.getDynamisms("change");
		dyns.addAll(atm.getDynamisms("*ALL"));
		dyns.forEach(d -> {
			d.implicitVariables((Row) atm.getEventsGroups().get(eventGroupRowNumber).getEvents().get(eventRowNumber -1));
			getDynamismManager().execute(d);
		});
	}

	/**
	 * Without a non-blank exec, the click opens the popup for the given object instead.
	 */
	public void handleDetailClick(ActivityTimeline atm, Event event, TelbetixObject telbetixObject) {
		String exec = event.getExec();
		if (exec != null && !exec.trim().isEmpty()) {
			Dynamism d = new Dynamism(atm).implicitVariables(event).exec(exec);
			getDynamismManager().execute(d);
		} else {
			popupRequested(atm, telbetixObject);
		}
	}

	/**
	 * Joins the timeline key and both indices, e.g. key K1 with 2 and 5 gives rc_K1_2_5.
	 */
	public String getRemoteCommandSecureID(ActivityTimeline atm, int i, int x) {
		return "rc_" + atm.getKey() + "_" + i + "_" + x;
	}

	/**
	 * With a background attribute and a change dynamism or exec, the result reads "background:
	 * <rgb>; cursor: pointer;". With neither, it is empty.
	 */
	public String getContainerStyle(ActivityTimeline atm, Event event) {
		String style = "";
		if (atm.existsAndNotEmptyAttr(SetupFieldType.ATM_BG_COLOR)) {
			style = getColorForAttribute("background",
					TelbetixUtils.getRGB(atm.getResolvedAttrValue(SetupFieldType.ATM_BG_COLOR))) + "; ";
		}
		if (atm.hasChangeDyn() || atm.hasExec(event)) {
			style += "cursor: pointer;";
		}
		return style;
	}

	public String getContentColumns(ActivityTimeline atm) {
		String columns = "4";
		// Without the attribute the default "4" is returned, and a configured 3 yields "6". A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (atm.existsAndNotEmptyAttr(SetupFieldType.ATM_CONTENT_COLS)) {
			int cols = Integer.valueOf(atm.getResolvedAttrValue(SetupFieldType.ATM_CONTENT_COLS));
			// the configured value is doubled
			cols *= 2;
			columns = String.valueOf(cols);
		}
		return columns;
	}

	public String getEventsGroupStyle(ActivityTimeline atm, EventGroup eventGroup) {
		String style = "background: rgb(055, 102, 139);";
		// Each later source replaces the earlier style: the default, then ATM_GRP_COL, then the
		// per-group field.
		if (atm.existsAndNotEmptyAttr(SetupFieldType.ATM_GRP_COL)) {
			style = atm.getResolvedAttrValue(SetupFieldType.ATM_GRP_COL);
			style = getColorForAttribute("background", TelbetixUtils.getRGB(style));
		}
		if (atm.existsAndNotEmptyAttr(SetupFieldType.ATM_GRP_COL_FLD)) {
			String styleField = atm.getResolvedAttrValue(SetupFieldType.ATM_GRP_COL_FLD);			
			// The field colour applies only when the data has a column of that name, and it is
			// read from that cell's code in the group's first event.
			if (null != atm.getData().getColumnByName(styleField)) {
				style = eventGroup.getEvents().get(0).get(styleField).getTelbetixObject().getCodice();
				style = getColorForAttribute("background", TelbetixUtils.getRGB(style));
			}
		}
		return style;
	}

	public String getEventStyle(ActivityTimeline atm, TelbetixTreeNode n) {
		// Returns an empty string when no background colour can be taken from the node's style.
		String eventColor = CSSStyleClassGenerator.getBackgroundColorFromStyle(atm, n.getUserObject().getStyle());
		if (eventColor != null)
			return getColorForAttribute("background", eventColor);
		else
			return "";
	}

	/**
	 * Formats one declaration, e.g. ("background", "red") gives "background: red;".
	 */
	private static String getColorForAttribute(String attribute, String value) {
		StringBuilder style = new StringBuilder();
		return style.append(attribute).append(": ").append(value).append(";").toString();
	}
}
