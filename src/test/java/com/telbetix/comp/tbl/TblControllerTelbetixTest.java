/*
 * Checks two static helpers of TblControllerTelbetix on a Matrix loaded from the LINES file:
 * selectedValue builds a table field's value from the selected rows, and setCellValue writes a
 * code into a row's cell.
 */
package com.telbetix.comp.tbl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The value of a table field from its selected rows, and a value put in a cell. */
class TblControllerTelbetixTest {

	/** The demo's lines: A100 (QTY 4, CUST ACME), B200 (QTY 10, no customer). */
	static Matrix lines() throws Exception {
		Matrix m = new Matrix("T");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/DEMO_TBL/LINES.xml")), "UTF-8");
		m.setData(new UITelbetixTable(TelbetixTableImpl.fromXml(XmlElements.parse(xml))));
		return m;
	}

	@Test
	void theSelectedRowsCodesOfTheFirstShownColumnAreTheValue() throws Exception {
		Matrix m = lines();
		// With nothing selected the value is the empty string.
		assertEquals("", TblControllerTelbetix.selectedValue(m, ";"));
		m.getSelectedRows().add(m.getRowById("2"));
		m.getSelectedRows().add(m.getRowById("1"));
		// Rows added as 2 then 1 give B200;A100, so the value follows the order of selection, not
		// of the rows.
		assertEquals("B200;A100", TblControllerTelbetix.selectedValue(m, ";"));
	}

	@Test
	void aValueReplacesTheCellsCodeAndTextOrMakesACellOfTheColumnsClass() throws Exception {
		Matrix m = lines();
		Row row = m.getRowById("2");
		// Removing CUST makes the later call build a new cell rather than update one.
		row.remove("CUST");
		TblControllerTelbetix.setCellValue(m, row, "ITEM", "C300");
		TblControllerTelbetix.setCellValue(m, row, "CUST", "GLOBEX");
		assertEquals("C300", row.get("ITEM").getTelbetixObject().getCodice());
		// Writing into the existing ITEM cell is expected to clear its text as well as replace its
		// code.
		assertEquals("", row.get("ITEM").getTelbetixObject().getTesto());
		TelbetixObject cust = row.get("CUST").getTelbetixObject();
		assertEquals("CN;COL;GLOBEX", cust.getTipo() + ";" + cust.getParametro() + ";" + cust.getCodice());
		// A column the table lacks gives false and nothing is written.
		assertFalse(TblControllerTelbetix.setCellValue(m, row, "NOPE", "x"));
	}
}
