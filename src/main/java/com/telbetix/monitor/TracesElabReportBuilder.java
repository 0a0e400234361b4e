/*
 * Turns an ordered list of traces into a per-function timing table. Traces next to each other with
 * the same fun number share one row. That row collects WEBUP, PROVIDER and AS400 durations from
 * TOTALFUN or TOTALAUT fragments, plus the TOTALREQ request duration. build walks the traces once
 * and keeps the current row and its running counters in locals. When the fun number changes it
 * calls calculateDiffs on the finished row, and when the request number changes it calls
 * calculateExtraRequestDuration on the request's row; both run once more after the loop. Only
 * changes between neighbours are detected, so the grouping relies on the traces arriving ordered
 * by request and fun number.
 */
package com.telbetix.monitor;

import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.Service;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TracesElabReportBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(TracesElabReportBuilder.class);

	/**
	 * Each key names both a row cell and the column built in createColumnsMap.
	 * EXTRA_REQ_DURATION_WEBUP first holds the request's total time and then the part not spent in
	 * WEBUP funs.
	 */
	private static final String CODCONN = "CODCONN";
	private static final String REQUEST_NUMBER = "REQUEST_NUMBER";
	private static final String FUN_NUMBER = "FUN_NUMBER";
	private static final String SESSION_ID = "SESSION_ID";
	private static final String FUN_ID = "FUN_ID";
	private static final String EXTRA_REQ_DURATION_WEBUP = "EXTRA_REQ_DURATION_WEBUP";
	private static final String FUN_DURATION_WEBUP = "FUN_DURATION_WEBUP";
	private static final String FUN_DURATION_PROVIDER = "FUN_DURATION_PROVIDER";
	private static final String FUN_DURATION_AS400 = "FUN_DURATION_AS400";
	private static final String DIFF_WEBUP_PROVIDER = "DIFF_WEBUP_PROVIDER";
	private static final String DIFF_PROVIDER_AS400 = "DIFF_PROVIDER_AS400";
	private static final String DETAILS = "DETAILS";

	public static TelbetixTable build(List<Trace> traces, String telbetixTableName) {
		TelbetixTable telbetixTable = new TelbetixTableImpl();
		Service service = new Service();
		service.setTitolo1(telbetixTableName);
		telbetixTable.setService(service);
		telbetixTable.getColumnsMap().putAll(createColumnsMap());

		// Starts as an empty placeholder that is never added to the table. The first trace
		// therefore always opens a new request and a new row, and the close-up calls made on the
		// placeholder do nothing. With an empty list the table holds only the separator and total
		// rows, all with zero totals.
		Row row = new Row(new LinkedHashMap<>());
		
		// Holds the index of the row that got the current request's TOTALREQ duration, or -1 while
		// none has been seen. funRequestDuration sums that request's WEBUP fun durations. The tot
		// counters run across all traces and feed only the summary rows.
		int lastRequestRowIndex = -1;
		int funRequestDuration = 0;
		int totWebupWebupFuns = 0;
		int totWebupProviderFuns = 0;
		int totProviderProviderFuns = 0;
		int totWebupAs400Funs = 0;
		int totProviderAs400Funs = 0;
		int totAs400As400Funs = 0;
		int totExtraRequestDuration = 0;

		for (Trace trace : traces) {
			String fragment = trace.getFragment();
			// A changed request number closes the previous request before any of this trace's
			// durations are counted. A null request number on the trace never counts as a change.
			// This step does not open a row: that happens only if the fun number also differs.
			if (row.get(REQUEST_NUMBER) == null || (trace.getRequestNumber() != null
					&& !trace.getRequestNumber().toString().equals(row.get(REQUEST_NUMBER).getTelbetixObject().getCodice()))) {
				totExtraRequestDuration = calculateExtraRequestDuration(telbetixTable, lastRequestRowIndex, totExtraRequestDuration, funRequestDuration);
				funRequestDuration = 0;
				lastRequestRowIndex = -1;
			}
			// A changed fun number starts a new row, and the finished row gets its diffs first
			// because no later step revisits it. A null fun number keeps the trace on the current
			// row.
			if (row.get(FUN_NUMBER) == null || (trace.getFunNumber() != null
					&& !trace.getFunNumber().toString().equals(row.get(FUN_NUMBER).getTelbetixObject().getCodice()))) {
				calculateDiffs(row) ;
				row = new Row(new LinkedHashMap<>());
				telbetixTable.addRow(row);
				row.putTelbetixObject(CODCONN, new TelbetixObject(";;" + trace.getCodConn()));
				row.putTelbetixObject(REQUEST_NUMBER, new TelbetixObject(";;" + trace.getRequestNumber()));
				// Fun numbers of zero or less are stored as empty text. That text never equals the
				// trace's own number, so the next trace with the same number opens another row.
				row.putTelbetixObject(FUN_NUMBER,
						new TelbetixObject(";;" + (trace.getFunNumber() != null && trace.getFunNumber() > 0 ? trace.getFunNumber() : "")));
				if (!StringUtils.isEmpty(trace.getSessionId())) {
					row.putTelbetixObject(SESSION_ID, new TelbetixObject(";;" + trace.getSessionId()));
				}
				if (!StringUtils.isEmpty(trace.getFunId())) {
					row.putTelbetixObject(FUN_ID, new TelbetixObject(";;" + trace.getFunId()));
				}
				row.putTelbetixObject(DETAILS, new TelbetixObject(";;" + trace.getDetails()));
			}

			// Only TOTALFUN and TOTALAUT fragments carry per-fun durations. Enum valueOf throws
			// for a source that matches no MonitorSource constant.
			if ("TOTALFUN".equals(fragment) || "TOTALAUT".equals(fragment)) {
				switch (MonitorSource.valueOf(trace.getSource())) {
				case WEBUP:
					row.putTelbetixObject(FUN_DURATION_WEBUP, new TelbetixObject("NR;;" + trace.getDuration()));
					funRequestDuration += trace.getDuration();
					if (StringUtils.isEmpty(trace.getFunId())) {
						totWebupWebupFuns += trace.getDuration();
					} else if (trace.getFunId().startsWith("I")) {
						totWebupProviderFuns += trace.getDuration();
					} else {
						totWebupAs400Funs += trace.getDuration();
					}
					break;
				case PROVIDER:
					row.putTelbetixObject(FUN_DURATION_PROVIDER, new TelbetixObject("NR;;" + trace.getDuration()));
					// A PROVIDER trace without a fun id is shown in its row but added to no total.
					if (StringUtils.isEmpty(trace.getFunId())) {
					} else if (trace.getFunId().startsWith("I")) {
						totProviderProviderFuns += trace.getDuration();
					} else {
						totProviderAs400Funs += trace.getDuration();
					}
					break;
				case AS400:
					// Several AS400 traces of one fun are summed in the row, e.g. 120 then 30
					// gives 150. The first such trace, or one with a null fun number, just sets
					// the value. The previous sum is read back from the cell's code with
					// Long.parseLong.
					if (trace.getFunNumber() != null && trace.getFunNumber().toString()
							.equals(row.get(FUN_NUMBER).getTelbetixObject().getCodice()) && row.get(FUN_DURATION_AS400) != null) {
						Long currentDuration = trace.getDuration();
						Long previousDuration = Long
								.parseLong(row.get(FUN_DURATION_AS400).getTelbetixObject().getCodice());
						row.putTelbetixObject(FUN_DURATION_AS400, new TelbetixObject(
								"NR;;" + Long.toString(currentDuration + previousDuration)));
					} else {
						row.putTelbetixObject(FUN_DURATION_AS400, new TelbetixObject("NR;;" + trace.getDuration()));
					}
					if (!StringUtils.isEmpty(trace.getFunId()) && !trace.getFunId().startsWith("I")) {
						totAs400As400Funs += trace.getDuration();
					}
					break;
				default:
					break;
				}
			}

			// The request's total time is parked in the current row and that row's index
			// remembered. When the request ends, the value is replaced by the time not spent in
			// WEBUP funs. If a request has several TOTALREQ traces, only the last row index is
			// kept.
			if ("TOTALREQ".equals(fragment)) {
				row.putTelbetixObject(EXTRA_REQ_DURATION_WEBUP, new TelbetixObject("NR;;" + trace.getDuration()));
				lastRequestRowIndex = telbetixTable.getRowCount() - 1;
			}
		}
		
		// The last row and the last request are never followed by a change, so they are closed
		// here.
		calculateDiffs(row) ;
		totExtraRequestDuration = calculateExtraRequestDuration(telbetixTable, lastRequestRowIndex, totExtraRequestDuration, funRequestDuration);

		// An empty row separates the trace rows from the totals.
		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);

		
		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);
		row.putTelbetixObject(REQUEST_NUMBER, new TelbetixObject(";;TOTAL WEBUP REQUESTS"));
		row.putTelbetixObject(EXTRA_REQ_DURATION_WEBUP, new TelbetixObject("NR;;" + totExtraRequestDuration));
		// The three WEBUP buckets cover every WEBUP duration, since the fun-id test has no other
		// outcome, so their sum is the full WEBUP fun time.
		row.putTelbetixObject(FUN_DURATION_WEBUP,
				new TelbetixObject("NR;;" + (totWebupWebupFuns + totWebupProviderFuns + totWebupAs400Funs)));
		
		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);
		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);
		row.putTelbetixObject(FUN_NUMBER, new TelbetixObject(";;TOTAL ONLY WEBUP FUNS"));
		row.putTelbetixObject(FUN_DURATION_WEBUP, new TelbetixObject("NR;;" + totWebupWebupFuns));
		
		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);
		row.putTelbetixObject(FUN_NUMBER, new TelbetixObject(";;TOTAL ONLY PROVIDER FUNS"));
		row.putTelbetixObject(FUN_DURATION_WEBUP, new TelbetixObject("NR;;" + totWebupProviderFuns));
		row.putTelbetixObject(FUN_DURATION_PROVIDER, new TelbetixObject("NR;;" + totProviderProviderFuns));
		// The diff is read back from the two cells just written, so it equals totWebupProviderFuns
		// minus totProviderProviderFuns.
		row.putTelbetixObject(DIFF_WEBUP_PROVIDER, new TelbetixObject("NR;;" + (getBigdecimalValue(row, FUN_DURATION_WEBUP).subtract(getBigdecimalValue(row, FUN_DURATION_PROVIDER)))));


		row = new Row(new LinkedHashMap<>());
		telbetixTable.addRow(row);
		row.putTelbetixObject(FUN_NUMBER, new TelbetixObject(";;TOTAL AS400 FUNS"));
		row.putTelbetixObject(FUN_DURATION_WEBUP, new TelbetixObject("NR;;" + totWebupAs400Funs));
		row.putTelbetixObject(FUN_DURATION_PROVIDER, new TelbetixObject("NR;;" + totProviderAs400Funs));
		row.putTelbetixObject(FUN_DURATION_AS400, new TelbetixObject("NR;;" + totAs400As400Funs));
		row.putTelbetixObject(DIFF_WEBUP_PROVIDER, new TelbetixObject("NR;;" + (getBigdecimalValue(row, FUN_DURATION_WEBUP).subtract(getBigdecimalValue(row, FUN_DURATION_PROVIDER)))));
		row.putTelbetixObject(DIFF_PROVIDER_AS400, new TelbetixObject("NR;;" + (getBigdecimalValue(row, FUN_DURATION_PROVIDER).subtract(getBigdecimalValue(row, FUN_DURATION_AS400)))));

		return telbetixTable;
	}

	/**
	 * Replaces the total request time in the remembered row with total minus WEBUP fun time, e.g.
	 * 500 - (200 + 150) = 150. It returns the running total increased by that value, truncated to
	 * int. With index -1 (no TOTALREQ for the request) the row is untouched and the total is
	 * returned as given.
	 */
	private static int calculateExtraRequestDuration(TelbetixTable telbetixTable, int lastRequestRowIndex,
			int totExtraRequestDuration, int funRequestDuration) {
		LOGGER.info("Calculate extra request duration for row " + lastRequestRowIndex);
		if (lastRequestRowIndex != -1) {
			Row lastRequestRow = telbetixTable.getRows().get(lastRequestRowIndex);
			BigDecimal totalRequestDuration = getBigdecimalValue(lastRequestRow, EXTRA_REQ_DURATION_WEBUP);
			BigDecimal extraRequestDuration = totalRequestDuration.subtract(new BigDecimal(funRequestDuration));
			lastRequestRow.put(EXTRA_REQ_DURATION_WEBUP, new Cell(new TelbetixObject("NR;;" + extraRequestDuration)));
			totExtraRequestDuration += extraRequestDuration.intValue();
		}
		return totExtraRequestDuration;
	}
	
	/**
	 * Fills each diff column of a finished fun row only when both of its operands exist, e.g.
	 * WEBUP 300 and PROVIDER 250 give 50. Rows without a fun number, such as the initial
	 * placeholder, are skipped.
	 */
	private static void calculateDiffs(Row row) {
		if(row.get(FUN_NUMBER) != null) {
			BigDecimal durationWebup = getBigdecimalValue(row, FUN_DURATION_WEBUP);
			BigDecimal durationProvider = getBigdecimalValue(row, FUN_DURATION_PROVIDER);
			BigDecimal durationAs400 = getBigdecimalValue(row, FUN_DURATION_AS400);
			
			if(durationWebup != null && durationProvider!= null) {
				row.put(DIFF_WEBUP_PROVIDER, new Cell(new TelbetixObject("NR;;" + durationWebup.subtract(durationProvider))));
			}
			
			if(durationProvider != null && durationAs400 != null) {
				row.put(DIFF_PROVIDER_AS400, new Cell(new TelbetixObject("NR;;" + durationProvider.subtract(durationAs400))));
			}
		}
		
	}

	/**
	 * Returns null when the cell is absent or its code is empty, and callers use that null as the
	 * test for a missing value.
	 */
	private static BigDecimal getBigdecimalValue(Row row, String column) {
		return row.get(column) != null && !StringUtils.isEmpty(row.get(column).getTelbetixObject().getCodice())
				? row.get(column).getTelbetixObject().asNumber()
				: null;
	}

	/**
	 * The LinkedHashMap's insertion order fixes the table's column order. Each column uses its key
	 * as header text and the same setLun value.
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
		columnsMap.put(SESSION_ID,sessionId);

		Column funId = new Column(FUN_ID);
		funId.setText(FUN_ID);
		funId.setLun("30");
		columnsMap.put(FUN_ID, funId);

		Column exreqwebup = new Column(EXTRA_REQ_DURATION_WEBUP);
		exreqwebup.setText(EXTRA_REQ_DURATION_WEBUP);
		exreqwebup.setLun("30");
		columnsMap.put(EXTRA_REQ_DURATION_WEBUP, exreqwebup);

		Column durationWebup = new Column(FUN_DURATION_WEBUP);
		durationWebup.setText(FUN_DURATION_WEBUP);
		durationWebup.setLun("30");
		columnsMap.put(FUN_DURATION_WEBUP, durationWebup);

		Column durationProvider = new Column(FUN_DURATION_PROVIDER);
		durationProvider.setText(FUN_DURATION_PROVIDER);
		durationProvider.setLun("30");
		columnsMap.put(FUN_DURATION_PROVIDER, durationProvider);

		Column durationAs400 = new Column(FUN_DURATION_AS400);
		durationAs400.setText(FUN_DURATION_AS400);
		durationAs400.setLun("30");
		columnsMap.put(FUN_DURATION_AS400, durationAs400);

		Column diffWebupProvider = new Column(DIFF_WEBUP_PROVIDER);
		diffWebupProvider.setText(DIFF_WEBUP_PROVIDER);
		diffWebupProvider.setLun("30");
		columnsMap.put(DIFF_WEBUP_PROVIDER, diffWebupProvider);

		Column diffProviderAs400 = new Column(DIFF_PROVIDER_AS400);
		diffProviderAs400.setText(DIFF_PROVIDER_AS400);
		diffProviderAs400.setLun("30");
		columnsMap.put(DIFF_PROVIDER_AS400, diffProviderAs400);

		Column details = new Column(DETAILS);
		details.setText(DETAILS);
		details.setLun("30");
		columnsMap.put(DETAILS, details);

		return columnsMap;
	}

}
