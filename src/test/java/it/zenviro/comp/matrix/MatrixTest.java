package it.zenviro.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixConfigDTO;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The rows and columns a table shows: its filters, sort and Columns setup. */
class MatrixTest {

	/** The demo orders (1001..1004, quantities 9, 125, 10, 42) with those setup attributes. */
	static Matrix orders(String... attributes) throws Exception {
		Matrix m = new Matrix("M");
		Setup setup = new Setup();
		// Attributes are put straight into the map getAttributes returns, and nothing is set back.
		Map<String, String> attrs = setup.getAttributes(SetupKey.EXB, Setup.DEFAULT_NAME);
		for (int i = 0; i < attributes.length; i += 2) {
			attrs.put(attributes[i], attributes[i + 1]);
		}
		m.setSetup(setup);
		String xml = new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/DEMO_TABLES/LIS.xml")), "UTF-8");
		m.setData(new UITelbetixTable(TelbetixTableImpl.fromXml(XmlElements.parse(xml))));
		return m;
	}

	static List<String> orderCodes(List<Row> rows) {
		return rows.stream().map(r -> r.get("ORDER").getTelbetixObject().getCodice()).collect(Collectors.toList());
	}

	@Test
	void numbersSortByValueAndDescendingModeReverses() throws Exception {
		// Quantities sort as numbers: 9, 10, 42, 125. Sorted as text, they would come out as 10,
		// 125, 42, 9.
		assertEquals(Arrays.asList("1001", "1003", "1004", "1002"), orderCodes(orders("DftSort", "QTY,A").getRows()));
		// ",D" reverses the order.
		assertEquals(Arrays.asList("1002", "1004", "1003", "1001"), orderCodes(orders("DftSort", "QTY,D").getRows()));
	}

	@Test
	void laterSortColumnsBreakTies() throws Exception {
		// Sort columns are separated by "|". Rows with the same CUSTOMER are ordered by DATE.
		assertEquals(Arrays.asList("1004", "1001", "1002", "1003"), orderCodes(orders("DftSort", "CUSTOMER|DATE,D").getRows()));
	}

	@Test
	void columnTextFilterMatchesCodeOrTextIgnoringCase() throws Exception {
		Matrix m = orders();
		// "corp" matches in any case, in either the code or the text.
		m.getData().getColumnByName("CUSTOMER").setColumnFilterValue("corp");
		assertEquals(Arrays.asList("1001", "1004"), orderCodes(m.getRows()));
	}

	@Test
	void checkboxFilterKeepsTheChosenValues() throws Exception {
		Matrix m = orders();
		Map<String, List<KetchupMatrixConfigDTO.ValueDisplayedValue>> filters = new HashMap<>();
		// Only value is given. The displayed value is left out.
		KetchupMatrixConfigDTO.ValueDisplayedValue[] values = new Gson().fromJson("[{\"value\":\"London\"},{\"value\":\"Turin\"}]",
				KetchupMatrixConfigDTO.ValueDisplayedValue[].class);
		filters.put("CITY", Arrays.asList(values));
		// Only rows whose CITY is one of the chosen values remain.
		m.setUnsetuppedAttribute(Matrix.unsettupped_attribute.checkboxFilters, filters);
		assertEquals(Arrays.asList("1002", "1003"), orderCodes(m.getRows()));
	}

	@Test
	void globalFilterLooksOnlyInShownColumns() throws Exception {
		// "urgent" matches nothing in the shown columns, so no row stays.
		assertEquals(Arrays.asList("1001", "1004"), orderCodes(orders("GlobalFilterValue", "MIL").getRows()));
		assertEquals(Collections.emptyList(), orderCodes(orders("GlobalFilterValue", "urgent").getRows()));
	}

	@Test
	void columnsSetupChoosesAndOrdersTheShownColumns() throws Exception {
		// Columns shows fields in its own order and skips unknown names such as MISSING. It can
		// also show NOTE, which is hidden by default.
		List<Column> shown = orders("Columns", "QTY|NOTE|MISSING|ORDER").getData().getVisibleColumns();
		assertEquals("[QTY, NOTE, ORDER]", shown.toString());
		assertEquals("[ORDER, CUSTOMER, CITY, DATE, QTY]", orders().getData().getVisibleColumns().toString());
	}
}
