/*
 * Exposes functions for inspecting and controlling the FUN cache. LIS.CACHE and LIS.NOCACHE each
 * walk the keys of one store and emit one row per element with its fun, an in-cache flag, a title
 * and a hit count. LIS.ALL builds a table with the same columns and appends the rows of both
 * lists. MIS.CNT returns the cache's miss count as a one-child tree. manageCache reads the CACHE
 * parameter to switch per-session forced caching on or off, or to clear the cache and its miss
 * count, and reports the outcome as one message.
 */
package com.telbetix.internalservices.cache;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.service.cache.CacheElement;
import com.telbetix.service.cache.FunCache;
import com.telbetix.service.cache.FunNoCache;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.user.SessionManager;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.TelbeTixMessage.Gravity;
import it.zenviro.loocup.connector.reader.TelbeTixMessage.Mode;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Gestione cache di WebUP.
 */
@Service("JB_00_07")
@ServiceDescription("Gestione cache di WebUP")
public class CacheService implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the keys of both the columns map and each row map, so every row value lands
	 * under the column with the same name.
	 */
	private static final String FUN_COL_NAME = "FUN";
	private static final String IN_CACHE_NAME = "INCACHE";
	private static final String TITLE_NAME = "TITLE";
	private static final String HIT_COUNT_COL_NAME = "HITCOUNT";

	@Inject
	private FunCache funCache;

	@Inject
	private FunNoCache funNoCache;

	@Inject
	private SessionManager sessionManager;

	/**
	 * Builds new Column objects on each call, so tables never share columns, and LinkedHashMap
	 * keeps the display order Fun, InCache, Title, Hit count.
	 */
	private static Map<String, Column> createColumnsMap() {
		Map<String, Column> map = new LinkedHashMap<String, Column>();

		Column funCol = new Column(FUN_COL_NAME);
		funCol.setText("Fun");
		map.put(FUN_COL_NAME, funCol);

		Column inCacheCol = new Column(IN_CACHE_NAME);
		inCacheCol.setText("InCache");
		map.put(IN_CACHE_NAME, inCacheCol);

		Column titleCol = new Column(TITLE_NAME);
		titleCol.setText("Title");
		map.put(TITLE_NAME, titleCol);

		Column hitCol = new Column(HIT_COUNT_COL_NAME);
		hitCol.setText("Hit count");
		map.put(HIT_COUNT_COL_NAME, hitCol);

		return map;
	}

	@Function("LIS.ALL")
	@FunctionDescription("Restituisce sia le fun contenute nella cache che quelle NON cantenute nella cache")
	public TelbetixTable listAll(FUN f) {
		TelbetixTable table = new TelbetixTableImpl();
		table.getColumnsMap().putAll(createColumnsMap());

		// The stores are null-checked only here; listCache and listNoCache use them without a
		// check.
		if (getFunCache() != null) {
			// Cached rows come first, then the uncached ones; the intermediate tables serve only
			// to supply their rows.
			for (Row row : listCache(f).getRows()) {
				table.addRow(row);
			}
		}
		if (getFunNoCache() != null) {
			for (Row row : listNoCache(f).getRows()) {
				table.addRow(row);
			}
		}

		return table;
	}

	@Function("LIS.CACHE")
	@FunctionDescription("Restituisce tutte le fun contenute nella cache")
	public TelbetixTable listCache(FUN f) {
		TelbetixTable table = new TelbetixTableImpl();
		table.getColumnsMap().putAll(createColumnsMap());

		// Each key is resolved back to its CacheElement before a row is built from it.
		getFunCache().keySet().stream().map(fun -> getFunCache().get(fun, false)).forEach(cacheEl -> {

			Map<String, TelbetixObject> row = new LinkedHashMap<>();

			row.put(FUN_COL_NAME, new TelbetixObject(";;" + cacheEl.getFun()));
			row.put(IN_CACHE_NAME, new TelbetixObject("yes"));
			row.put(TITLE_NAME, new TelbetixObject(getTitle(cacheEl)));
			// A hit count of 5 becomes the string NR;;5.
			row.put(HIT_COUNT_COL_NAME, new TelbetixObject("NR;;" + cacheEl.getHitCount()));

			table.addRow(new Row(row));
		});

		return table;
	}

	@Function("LIS.NOCACHE")
	@FunctionDescription("Restituisce tutte le fun NON contenute nella cache")
	public TelbetixTable listNoCache(FUN f) {
		TelbetixTable table = new TelbetixTableImpl();
		table.getColumnsMap().putAll(createColumnsMap());

		// Same row layout as listCache, but read from FunNoCache and flagged "no".
		getFunNoCache().keySet().stream().map(fun -> getFunNoCache().get(fun, false)).forEach(cacheEl -> {

			Map<String, TelbetixObject> row = new LinkedHashMap<>();

			row.put(FUN_COL_NAME, new TelbetixObject(";;" + cacheEl.getFun()));
			row.put(IN_CACHE_NAME, new TelbetixObject("no"));
			row.put(TITLE_NAME, new TelbetixObject(getTitle(cacheEl)));
			row.put(HIT_COUNT_COL_NAME, new TelbetixObject("NR;;" + cacheEl.getHitCount()));

			table.addRow(new Row(row));
		});

		return table;
	}

	/**
	 * The title comes only from a TelbetixTreeNode payload that has a service, using Titolo1 if
	 * present and Titolo2 otherwise. Any other payload gives an empty string, so the TITLE cell is
	 * never null.
	 */
	private String getTitle(CacheElement cacheEl) {
		String title = null;
		if (cacheEl.getData() != null && cacheEl.getData() instanceof TelbetixTreeNode
				&& ((TelbetixTreeNode) cacheEl.getData()).getService() != null) {
			title = ((TelbetixTreeNode) cacheEl.getData()).getService().getTitolo1() != null
					? ((TelbetixTreeNode) cacheEl.getData()).getService().getTitolo1()
					: ((TelbetixTreeNode) cacheEl.getData()).getService().getTitolo2();
		}
		return title != null ? title : "";
	}

	@Function("MIS.CNT")
	@FunctionDescription("Restituisce il totale del miss count")
	public TelbetixTreeNode getMissHitCount(FUN f) {
		// The root carries no value and holds one child whose object has a miss count of 3, for
		// example, as NR;;3 with the text "3".
		TelbetixTreeNode root = new TelbetixTreeNode();
		TelbetixTreeNode node = new TelbetixTreeNode();

		TelbetixObject userObject = new TelbetixObject("NR;;" + getFunCache().getMissCount());
		userObject.setTesto(String.valueOf(getFunCache().getMissCount()));

		node.setUserObject(userObject);
		root.add(node);

		return root;
	}

	@Function
	@FunctionDescription("Abilita / disabilita / resetta cache")
	public FBKData manageCache(FUN f) {

		FBKData fbk = new FBKData();
		List<TelbeTixMessage> messages = new ArrayList<>();
		fbk.setMessages(messages);

		String cache = AssigmentExecutor.getParamValue(f, "CACHE");

		// With no CACHE parameter the feedback has an empty message list.
		if (cache == null) {
			return fbk;
		}

		String msgText;
		Gravity g = Gravity.INFO;

		// The match is exact and case-sensitive, so "on" falls to the default branch and produces
		// an ERROR message.
		switch (cache) {
		case "ON":
			// ON and OFF change only the session flag and leave the cache contents untouched.
			getSessionManager().setForceCacheFun(true);
			msgText = "Caching ON";
			break;

		case "OFF":
			getSessionManager().setForceCacheFun(false);
			msgText = "Caching OFF";
			break;

		case "CLEAR":
			// CLEAR empties only FunCache, not FunNoCache, and also resets the miss count reported
			// by MIS.CNT.
			getFunCache().clear();
			getFunCache().resetMissCount();

			msgText = "Caching CLEARED";
			break;

		default:
			msgText = "Invalid cache parameter: " + cache;
			g = Gravity.ERROR;
			break;
		}

		// Every branch of the switch adds exactly one message with the chosen text and gravity.
		TelbeTixMessage msg = new TelbeTixMessage();
		msg.setMessage(msgText);
		msg.setGravity(g);
		msg.setMode(Mode.TN);
		messages.add(msg);

		return fbk;
	}

	private FunCache getFunCache() {
		return funCache;
	}

	private SessionManager getSessionManager() {
		return sessionManager;
	}

	private FunNoCache getFunNoCache() {
		return funNoCache;
	}

}
