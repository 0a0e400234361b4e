/*
 * Tests the two trace reports and the text form of a Trace. t() builds traces of one session with
 * no start or end time, where a fun of -1 marks a request's TOTALREQ trace, and cell() reads one
 * code from the built table. The elaborated report is checked cell by cell against sums and
 * differences worked out from the durations. The ranking report is checked by grouping and counts,
 * and Trace is checked through toLine and back.
 */
package com.telbetix.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.persistentmonitor.Trace;

import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J6: the elaborated report's differences and totals, the FUN ranking's counts, and the stored form of a trace. */
class ReportBuildersTest {

	static Trace t(long req, long fun, String funId, String source, String fragment, long duration, String details) {
		return new Trace("C1", req, fun, "S1", funId, source, fragment, null, null, duration, details);
	}

	/**
	 * Returns null when the row has no cell for that column, for example a difference with no
	 * PROVIDER trace.
	 */
	static String cell(TelbetixTable table, int row, String col) {
		Row r = table.getRows().get(row);
		return r.get(col) == null ? null : r.get(col).getTelbetixObject().getCodice();
	}

	@Test
	void elaboratedReportGivesExtraRequestTimesDifferencesAndTotalsPerSource() {
		List<Trace> traces = Arrays.asList(t(1, -1, "", "WEBUP", "TOTALREQ", 500, "/webup/a"),
				t(1, 1, "I1", "WEBUP", "TOTALFUN", 420, "F(A;B;C)"), t(1, 1, "I1", "PROVIDER", "TOTALFUN", 400, "F(A;B;C)"),
				t(2, -1, "", "WEBUP", "TOTALREQ", 300, "/webup/b"), t(2, 2, "A2", "WEBUP", "TOTALFUN", 200, "F(D;E;F)"),
				t(2, 2, "A2", "PROVIDER", "TOTALFUN", 150, "F(D;E;F)"), t(2, 2, "A2", "AS400", "TOTALFUN", 120, "F(D;E;F)"),
				t(2, 2, "A2", "AS400", "TOTALFUN", 30, "F(D;E;F)"), t(2, 3, "", "WEBUP", "TOTALFUN", 50, "F(G;H;I)"));
		TelbetixTable table = TracesElabReportBuilder.build(traces, "x");
		// Request 1: 500 total minus its WEBUP FUN time of 420 leaves 80.
		assertEquals("80", cell(table, 0, "EXTRA_REQ_DURATION_WEBUP"));
		assertEquals("F(A;B;C)", cell(table, 1, "DETAILS"));
		// 420 at WEBUP minus 400 at PROVIDER for the same FUN gives 20.
		assertEquals("20", cell(table, 1, "DIFF_WEBUP_PROVIDER"));
		// Request 2: 300 minus its two WEBUP FUNs, 200 and 50, leaves 50.
		assertEquals("50", cell(table, 2, "EXTRA_REQ_DURATION_WEBUP"));
		// The two AS400 traces of one FUN are summed: 120 + 30 = 150. This matches PROVIDER's 150,
		// so the difference is 0.
		assertEquals("150", cell(table, 3, "FUN_DURATION_AS400"));
		assertEquals("0", cell(table, 3, "DIFF_PROVIDER_AS400"));
		// FUN 3 has only a WEBUP trace, so it has no WEBUP-PROVIDER difference.
		assertEquals(null, cell(table, 4, "DIFF_WEBUP_PROVIDER"));
		// Row 6 holds the totals: extra time 80 + 50 = 130, and WEBUP FUN time 420 + 200 + 50 =
		// 670.
		assertEquals("130", cell(table, 6, "EXTRA_REQ_DURATION_WEBUP"));
		assertEquals("670", cell(table, 6, "FUN_DURATION_WEBUP"));
		assertEquals("50", cell(table, 8, "FUN_DURATION_WEBUP"));
		assertEquals("20", cell(table, 9, "DIFF_WEBUP_PROVIDER"));
		// 50 here is 200 - 150, the WEBUP and PROVIDER times of FUN A2.
		assertEquals("50", cell(table, 10, "DIFF_WEBUP_PROVIDER"));
		assertEquals("0", cell(table, 10, "DIFF_PROVIDER_AS400"));
	}

	@Test
	void aRequestWithoutItsOwnTotalLeavesTheExtraTimeOfTheOneBefore() {
		List<Trace> traces = Arrays.asList(t(1, -1, "", "WEBUP", "TOTALREQ", 500, "/webup/a"), t(1, 1, "I1", "WEBUP", "TOTALFUN", 420, "F(A;B;C)"),
				t(2, 2, "I2", "WEBUP", "TOTALFUN", 100, "F(D;E;F)"));
		TelbetixTable table = TracesElabReportBuilder.build(traces, "x");
		assertEquals("80", cell(table, 0, "EXTRA_REQ_DURATION_WEBUP"));
		// Request 2 has no TOTALREQ trace, so the row at index 4 shows request 1's 80 (500 - 420)
		// again.
		assertEquals("80", cell(table, 4, "EXTRA_REQ_DURATION_WEBUP"));
	}

	@Test
	void rankingCountsEachFunWithoutItsIdAndListsItsRequestsOnce() {
		// The ID({n}) parts differ, yet all three F(A;B;C) traces count as one FUN. Its requests
		// 5, 5 and 7 are listed as "5,7", and trim drops any padding in DETAILS.
		List<Trace> traces = Arrays.asList(t(5, 1, "", "WEBUP", "TOTALFUN", 1, "F(A;B;C) ID({1})"),
				t(5, 2, "", "WEBUP", "TOTALFUN", 1, "F(A;B;C) ID({2})"), t(7, 3, "", "WEBUP", "TOTALFUN", 1, "F(A;B;C) ID({3})"),
				t(7, 4, "", "WEBUP", "TOTALFUN", 1, "F(X;Y;Z)"));
		TelbetixTable table = FunRankingReportBuilder.build(traces, "x");
		List<String> rows = table.getRows().stream()
				.map(r -> r.get("DETAILS").getTelbetixObject().getCodice().trim() + " " + r.get("FUN_OCCURENCES").getTelbetixObject().getCodice()
						+ " " + r.get("REQUESTS_NUMBER").getTelbetixObject().getCodice())
				.collect(Collectors.toList());
		assertEquals(Arrays.asList("F(X;Y;Z) 1 7", "F(A;B;C) 3 5,7"), rows);
	}

	@Test
	void aTraceReadsBackFromItsStoredLine() {
		// The FUN number is null and the details hold a tab, to test both through the stored line.
		Trace trace = new Trace("C1", 3L, null, "S1", "", "WEBUP", "TOTALREQ", new Date(1000), new Date(1500), 500L, "a\tb");
		Trace back = Trace.fromLine(trace.toLine());
		assertEquals(null, back.getFunNumber());
		assertEquals(1500, back.getEndTime().getTime());
		// The tab in the details comes back as a space.
		assertEquals("a b", back.getDetails());
		// The tab is already replaced in trace.toLine(), so the round trip gives the same line.
		assertEquals(trace.toLine(), back.toLine());
	}
}
