/*
 * Feeds KupMatrixPersister the JSON state of the web table for a Matrix loaded from the orders
 * file, then reads back the temporary EXB setup entry and the rows left shown. The expected
 * mapping is showFilters to ShowFilter Yes, selection multiple-checkbox to MultiSelect Yes,
 * paginatorPos TOP to top, sort to DftSort as column and mode, groups to DftGroup with hidden ones
 * marked H, and totals to SUM(column). The page number is read with getUnsetuppedAttribute, not
 * from the setup.
 */
package com.telbetix.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telbetix.comp.matrix.dao.MatrixDAOTelbetix;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The state the web component sends, kept in the table's setup and applied to its data. */
class KupMatrixPersisterTest {

	private static Matrix orders() throws Exception {
		Matrix m = new Matrix("M");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/DEMO_TABLES/LIS.xml")), "UTF-8");
		m.setData(new UITelbetixTable(TelbetixTableImpl.fromXml(XmlElements.parse(xml))));
		return m;
	}

	private static Map<String, String> inUse(Matrix m) {
		// Asserting the entry's name on every read makes each check also prove that the state went
		// into the temporary setup.
		SetupEntry entry = m.getDefaultSetup().get(SetupKey.EXB);
		assertEquals(SetupEntry.TEMP_NAME, entry.getName());
		return entry.getAttributes();
	}

	private static String shown(Matrix m) {
		// Joins the ORDER codes of the rows in their current order, so it reflects filtering and
		// sorting together.
		return m.getRows().stream().map(r -> r.get("ORDER").getTelbetixObject().getCodice()).collect(Collectors.joining(","));
	}

	@Test
	void stateBecomesTheSetupInUseAndFiltersTheRows() throws Exception {
		Matrix m = orders();
		// The group with a blank column is expected to be dropped and the filter on the unknown
		// column NOPE ignored, giving CITY,H|CUSTOMER and no error.
		KupMatrixPersister.persist("{\"pageSelected\":2,\"showFilters\":true,\"rowsPerPage\":20,\"selection\":\"multiple-checkbox\","
				+ "\"paginatorPos\":\"TOP\",\"sort\":[{\"column\":\"QTY\",\"sortMode\":\"D\"}],"
				+ "\"groups\":[{\"column\":\"CITY\",\"visible\":false},{\"column\":\" \"},{\"column\":\"CUSTOMER\",\"visible\":true}],"
				+ "\"totals\":{\"QTY\":\"sum\"},\"filters\":{\"CITY\":{\"textField\":\"an\"},\"NOPE\":{\"textField\":\"x\"}}}", m, new MatrixDAOTelbetix());
		Map<String, String> attrs = inUse(m);
		assertEquals("Yes", attrs.get("ShowFilter"));
		assertEquals("20", attrs.get("RowsPerPage"));
		assertEquals("Yes", attrs.get("MultiSelect"));
		assertEquals("top", attrs.get("PaginatorPos"));
		assertEquals("QTY,D", attrs.get("DftSort"));
		assertEquals("CITY,H|CUSTOMER", attrs.get("DftGroup"));
		assertEquals("SUM(QTY)", attrs.get("DftTotal"));
		assertNull(attrs.get("Density"));
		assertEquals(2, m.getUnsetuppedAttribute(Matrix.unsettupped_attribute.pageSelected));
		// The CITY filter "an" with QTY sorted descending is expected to leave 1004 before 1001.
		assertEquals("1004,1001", shown(m));
	}

	@Test
	void laterStateClearsEarlierFiltersAndNoSortKeepsTheStoredOne() throws Exception {
		Matrix m = orders();
		KupMatrixPersister.persist("{\"sort\":[{\"column\":\"QTY\",\"sortMode\":\"A\"}],\"filters\":{\"CITY\":{\"textField\":\"lon\"}},"
				+ "\"pageSelected\":3}", m, new MatrixDAOTelbetix());
		// This state has only a selection: the earlier CITY filter and page 3 are cleared, the
		// stored QTY,A sort is kept, and no groups gives an empty DftGroup.
		KupMatrixPersister.persist("{\"selection\":\"single\"}", m, new MatrixDAOTelbetix());
		assertEquals("No", inUse(m).get("MultiSelect"));
		assertEquals("QTY,A", inUse(m).get("DftSort"));
		assertEquals("", inUse(m).get("DftGroup"));
		assertNull(m.getUnsetuppedAttribute(Matrix.unsettupped_attribute.pageSelected));
		assertEquals("1001,1003,1004,1002", shown(m));
	}

	@Test
	void movedColumnLandsAtTheReceivingIndex() throws Exception {
		Matrix m = orders();
		// Starting from ORDER|CUSTOMER|CITY|DATE|QTY, the expected results show the third argument
		// is the receiving index and the fourth the moved column's index: ORDER goes from 0 to 2.
		KupMatrixPersister.persistSortedColumns(m, new MatrixDAOTelbetix(), 2, 0);
		assertEquals("CUSTOMER|CITY|ORDER|DATE|QTY", inUse(m).get("Columns"));
		// QTY moves from 4 to 0 in the order left by the previous call.
		KupMatrixPersister.persistSortedColumns(m, new MatrixDAOTelbetix(), 0, 4);
		assertEquals("QTY|CUSTOMER|CITY|ORDER|DATE", inUse(m).get("Columns"));
		// The table's visible columns are expected to follow the stored Columns order.
		assertEquals("[QTY, CUSTOMER, CITY, ORDER, DATE]", m.getData().getVisibleColumns().toString());
	}

	@Test
	void removedColumnLeavesTheShownOnes() throws Exception {
		Matrix m = orders();
		KupMatrixPersister.persistRemovedColumns(m, new MatrixDAOTelbetix(), "CITY");
		assertEquals("[ORDER, CUSTOMER, DATE, QTY]", m.getData().getVisibleColumns().toString());
	}
}
