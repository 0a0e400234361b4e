/*
 * Checks MatrixToJson.getMatrixDTO on a Matrix whose setup names two columns, a default sort and a
 * non-numeric rows-per-page value. The converter returns null while the matrix has no data. Once
 * data is loaded from the DEMO_TABLES answer and a CITY filter is set, the DTO holds only the
 * listed columns in their order, the rows that match the filter, and the filter value.
 */
package com.telbetix.ketchup.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixDTO;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The DTO of a table for the web component: what its setup and filters let through. */
class MatrixToJsonTest {

	@Test
	void dtoHoldsTheShownColumnsTheFilteredRowsAndTheSetupsState() throws Exception {
		Matrix m = new Matrix("M");
		Setup setup = new Setup();
		Map<String, String> attrs = setup.getAttributes(SetupKey.EXB, Setup.DEFAULT_NAME);
		attrs.put("Columns", "ORDER|QTY");
		// ORDER is given without a direction and comes out with sort mode A.
		attrs.put("DftSort", "QTY,D|ORDER");
		// A non-numeric value, which the DTO leaves null instead of failing.
		attrs.put("RowsPerPage", "x");
		m.setSetup(setup);
		assertNull(new MatrixToJson().getMatrixDTO(m));
		String xml = new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/DEMO_TABLES/LIS.xml")), "UTF-8");
		m.setData(new UITelbetixTable(TelbetixTableImpl.fromXml(XmlElements.parse(xml))));
		// CITY is not among the shown columns, yet its filter still narrows the rows and appears
		// in the filters map.
		m.getData().getColumnByName("CITY").setColumnFilterValue("i");
		KetchupMatrixDTO dto = new MatrixToJson().getMatrixDTO(m);
		assertEquals(2, dto.getData().getColumns().size());
		assertEquals("1004", dto.getData().getRows().get(0).getCells().get("ORDER").getValue());
		assertEquals(3, dto.getData().getRows().size());
		assertEquals("[ORDER, QTY]", dto.getData().getRows().get(0).getCells().keySet().toString());
		assertEquals("A", dto.getSort().get(1).getSortMode());
		assertNull(dto.getRowsPerPage());
		assertEquals("i", dto.getFilters().get("CITY"));
	}
}
