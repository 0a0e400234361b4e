/*
 * Parses a demo table answer, exports it, and reopens the bytes as an HSSF workbook to check the
 * sheet name, header row, data rows and cell types. It then checks that the download file name is
 * derived from the table's first title.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/** The spreadsheet file of a table: headers, then its rows, numbers as numbers. */
class TelbetixTableExcelExporterTest {

	@Test
	void sheetHoldsTheShownColumnsOfEveryRow() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/DEMO_TABLES/LIS.xml")), "UTF-8");
		TelbetixTable table = TelbetixTableImpl.fromXml(XmlElements.parse(xml));
		// The stream from toStream goes straight into the HSSFWorkbook constructor, so it must
		// hold a complete .xls workbook. Try-with-resources closes the workbook.
		try (HSSFWorkbook wb = new HSSFWorkbook(TelbetixTableExcelExporter.toStream(table, new TelbetixObjectFormatter()))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("Orders", sheet.getSheetName());
			// getLastRowNum is zero-based, so 4 means a header row plus four data rows.
			// getLastCellNum is one past the last cell index, so 5 means five columns.
			assertEquals(4, sheet.getLastRowNum());
			assertEquals(5, sheet.getRow(0).getLastCellNum());
			assertEquals("Customer", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("GLOBEX", sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals(CellType.NUMERIC, sheet.getRow(2).getCell(4).getCellType());
			assertEquals(125, sheet.getRow(2).getCell(4).getNumericCellValue());
		}
		// The slash and the spaces around it are expected to collapse into a single underscore in
		// the file name.
		table.getService().setTitolo1("Orders / 2024");
		assertEquals("Orders_2024", TelbetixTableExcelExporter.getFilename(table));
	}
}
