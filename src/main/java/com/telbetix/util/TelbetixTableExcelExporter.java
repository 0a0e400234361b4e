package com.telbetix.util;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table as a spreadsheet file (.xls): a row of the headers of its shown columns, then a row for
 * each of its rows; numbers as numbers, anything else as the formatter writes it.
 */
public final class TelbetixTableExcelExporter {

	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixTableExcelExporter.class);

	private TelbetixTableExcelExporter() {
	}

	/** The file's bytes; null when it can't be written. */
	public static InputStream toStream(TelbetixTable table, TelbetixObjectFormatter formatter) {
		// Any failure, including unchecked ones from the table or the formatter, returns null
		// instead of throwing, so callers must check.
		try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = workbook.createSheet(getFilename(table));
			List<Column> columns = table.getVisibleColumns();
			org.apache.poi.ss.usermodel.Row header = sheet.createRow(0);
			for (int c = 0; c < columns.size(); c++) {
				header.createCell(c).setCellValue(columns.get(c).getText());
			}
			int r = 1;
			for (Row row : table.getRows()) {
				org.apache.poi.ss.usermodel.Row line = sheet.createRow(r++);
				for (int c = 0; c < columns.size(); c++) {
					// A row without a cell for a shown column leaves that cell of the sheet blank.
					Cell cell = row.get(columns.get(c).getCode());
					if (cell != null) {
						TelbetixObject so = cell.getTelbetixObject();
						// A number object with a blank code goes through the formatter as text, so
						// an empty value is not written as a number.
						if (so.isNumber() && !so.getCodice().trim().isEmpty()) {
							line.createCell(c).setCellValue(so.asNumber().doubleValue());
						} else {
							// The JVM's default locale is used, not the user's.
							line.createCell(c).setCellValue(formatter.format(so, Locale.getDefault()));
						}
					}
				}
			}
			workbook.write(out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException | RuntimeException e) {
			LOGGER.error("The table could not be written as a spreadsheet", e);
			return null;
		}
	}

	/** The table's title (Titolo1) as a file name: letters, digits, "-" and "_"; "table" when none. */
	public static String getFilename(TelbetixTable table) {
		String title = table.getService() == null ? "" : table.getService().getTitolo1();
		// Each run of other characters becomes one "_": "Orders / North" gives "Orders_North".
		// Non-ASCII letters are replaced too: "Città" gives "Citt_".
		String name = title == null ? "" : title.trim().replaceAll("[^A-Za-z0-9_-]+", "_");
		// A title made only of other characters gives "_", not "table".
		return name.isEmpty() ? "table" : name;
	}
}
