/*
 * Lists traces as a flat table, one row per trace in list order, with no grouping or totals. build
 * writes each trace's fields into a map keyed by the column names that createColumnsMap defines.
 * It leaves out session id and fun id when empty, and start and end when null.
 */
package com.telbetix.monitor;

import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.Service;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TracesReportBuilder {

	/**
	 * SimpleDateFormat is not thread-safe, so each build call formats with its own clone of this
	 * instance.
	 */
	private static final DateFormat TIMESTAMP_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Each constant serves as the row map key and as the column key and header, so row cells and
	 * columns line up by name.
	 */
	private static final String CODCONN = "CODCONN";
	private static final String REQUEST_NUMBER = "REQUEST_NUMBER";
	private static final String FUN_NUMBER = "FUN_NUMBER";
	private static final String SESSION_ID = "SESSION_ID";
	private static final String FUN_ID = "FUN_ID";
	private static final String SOURCE = "SOURCE";
	private static final String FRAGMENT = "FRAGMENT";
	private static final String START = "START";
	private static final String END = "END";
	private static final String DURATION = "DURATION";
	private static final String DETAILS = "DETAILS";

	public static TelbetixTable build(List<Trace> traces, String telbetixTableName) {
		DateFormat timestampFormatter = (DateFormat) TIMESTAMP_FORMATTER.clone();
		TelbetixTable telbetixTable = new TelbetixTableImpl();
		Service service = new Service();
		service.setTitolo1(telbetixTableName);
		telbetixTable.setService(service);
		telbetixTable.getColumnsMap().putAll(createColumnsMap());
		for (Trace trace : traces) {
			// The map's insertion order follows the column order. A key left out for an absent
			// value simply has no entry in this row.
			Map<String, TelbetixObject> row = new LinkedHashMap<>();
			row.put(CODCONN, new TelbetixObject(";;" + trace.getCodConn()));
			row.put(REQUEST_NUMBER, new TelbetixObject(";;" + trace.getRequestNumber()));
			// A null fun number becomes empty text. Unlike TracesElabReportBuilder, zero and
			// negative numbers are shown as they are.
			row.put(FUN_NUMBER, new TelbetixObject(";;" + (trace.getFunNumber() != null ? trace.getFunNumber() : "")));
			if (!StringUtils.isEmpty(trace.getSessionId())) {
				row.put(SESSION_ID, new TelbetixObject(";;" + trace.getSessionId()));
			}
			if (!StringUtils.isEmpty(trace.getFunId())) {
				row.put(FUN_ID, new TelbetixObject(";;" + trace.getFunId()));
			}
			row.put(SOURCE, new TelbetixObject(";;" + trace.getSource()));
			row.put(FRAGMENT, new TelbetixObject(";;" + trace.getFragment()));
			// Times are formatted with the per-call clone to millisecond precision, in the JVM
			// default time zone.
			if (trace.getStartTime() != null) {
				row.put(START, new TelbetixObject(";;" + timestampFormatter.format(trace.getStartTime())));
			}
			if (trace.getEndTime() != null) {
				row.put(END, new TelbetixObject(";;" + timestampFormatter.format(trace.getEndTime())));
			}
			// Only the duration gets the NR prefix, matching how TracesElabReportBuilder writes
			// every duration. The other cells carry just the ;; prefix.
			row.put(DURATION, new TelbetixObject("NR;;" + trace.getDuration()));
			row.put(DETAILS, new TelbetixObject(";;" + trace.getDetails()));
			telbetixTable.addRow(row);
		}
		return telbetixTable;
	}

	/**
	 * Follows the same layout rule as the elaborated report: LinkedHashMap order is the column
	 * order. SOURCE gets setLun 10, and every other column gets 30.
	 */
	private static Map<String, Column> createColumnsMap() {
		Map<String, Column> columnsMap = new LinkedHashMap<>();
		Column code = new Column(CODCONN);
		code.setText(CODCONN);
		code.setLun("30");
		columnsMap.put(CODCONN, code);

		Column requestId = new Column(REQUEST_NUMBER);
		requestId.setText(REQUEST_NUMBER);
		requestId.setLun("30");
		columnsMap.put(REQUEST_NUMBER, requestId);

		Column funNumber = new Column(FUN_NUMBER);
		funNumber.setText(FUN_NUMBER);
		funNumber.setLun("30");
		columnsMap.put(FUN_NUMBER, funNumber);

		Column sessionId = new Column(SESSION_ID);
		sessionId.setText(SESSION_ID);
		sessionId.setLun("30");
		columnsMap.put(SESSION_ID,  sessionId);

		Column funId = new Column(FUN_ID);
		funId.setText(FUN_ID);
		funId.setLun("30");
		columnsMap.put(FUN_ID, funId);

		Column source = new Column(SOURCE);
		source.setText(SOURCE);
		source.setLun("10");
		columnsMap.put(SOURCE, source);

		Column fragment = new Column(FRAGMENT);
		fragment.setText(FRAGMENT);
		fragment.setLun("30");
		columnsMap.put(FRAGMENT, fragment);

		Column start = new Column(START);
		start.setText(START);
		start.setLun("30");
		columnsMap.put(START, start);

		Column end = new Column(END);
		end.setText(END);
		end.setLun("30");
		columnsMap.put(END, end);

		Column duration = new Column(DURATION);
		duration.setText(DURATION);
		duration.setLun("30");
		columnsMap.put(DURATION, duration);

		Column details = new Column(DETAILS);
		details.setText(DETAILS);
		details.setLun("30");
		columnsMap.put(DETAILS, details);

		return columnsMap;
	}

}
