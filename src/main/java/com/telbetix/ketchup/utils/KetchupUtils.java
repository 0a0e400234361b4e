package com.telbetix.ketchup.utils;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.table.Cell;

import java.util.Map;

/**
 * Helpers of the web components' requests: their log in the component's debug, and the ids of
 * rows, which the page counts from 0 and the answer from 1.
 */
public final class KetchupUtils {

	/**
	 * A holder of static helpers only; never built.
	 */
	private KetchupUtils() {
	}

	/** Logs the event and its parameters in the component's debug (kept in debug mode only). */
	public static void addKupEventLog(TelbetixUIComponent comp, Map<String, String> params) {
		// Other components keep no debug log, so for them the event is dropped.
		if (comp instanceof BasicTelbetixUIComponent) {
			((BasicTelbetixUIComponent) comp).addExtendedDebug("Web component event " + params);
		}
	}

	/** The cell's code as an id rebased; "" for no cell. */
	public static String rebaseCell(Cell cell, int from, int to) {
		// A null cell gives "", never null.
		return cell == null ? "" : rebase(cell.getTelbetixObject().getCodice(), from, to);
	}

	/** An id counted from "from" counted from "to" (rebase("0", 0, 1) is "1"); an id that is no number stays as it is. */
	public static String rebase(String id, int from, int to) {
		// Only a whole number, with an optional minus sign and spaces around it, is rebased; null
		// stays null.
		if (id == null || !id.trim().matches("-?\\d+")) {
			return id;
		}
		// The trimmed number is shifted, so rebase(" 3 ", 0, 1) is "4" and rebase("1", 1, 0) is
		// "0".
		return String.valueOf(Integer.parseInt(id.trim()) - from + to);
	}
}
