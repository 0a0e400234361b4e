/*
 * Builds charts from table answers, given either as inline XML or as a file under the demo data
 * folder, with optional setup attributes. It then checks which columns become the axis and the
 * series, the data of each series, grouping, date keys and the chart types. graph and DAYS are
 * package-visible so GraphTestAccess can lend them to tests in other packages.
 */
package it.zenviro.comp.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The series a chart takes from the columns of its table. */
class GraphTest {

	/** A chart of the stand-in's answer, with those setup attributes (name, value, ...). */
	static Graph graph(String answer, String... attributes) throws Exception {
		Graph g = new Graph("G1");
		// Attributes come as name, value pairs, so an odd count would make the last name's value
		// lookup throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attributes.length; i += 2) {
			g.getAttributes().put(attributes[i], attributes[i + 1]);
		}
		// An answer starting with < is taken as XML; anything else is read as a path under
		// stubs/provider/data/fun.
		g.setTelbetixDataStructure(TelbetixTableImpl.fromXml(XmlElements.parse(answer.startsWith("<") ? answer
				: new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", answer)), "UTF-8"))));
		return g;
	}

	/**
	 * Two rows share the same DAY, so grouping has something to add or count. DAY has the D8 *YYMD
	 * object type and QTY is NR.
	 */
	static final String DAYS = "<Table><Columns><Column Cod='DAY' Ogg='D8*YYMD'/><Column Cod='WHO'/><Column Cod='QTY' Ogg='NR'/></Columns><Rows>"
			+ "<Row><Cell Cod='DAY' K='20240105'/><Cell Cod='WHO' K='A'/><Cell Cod='QTY' K='2'/></Row>"
			+ "<Row><Cell Cod='DAY' K='20240105'/><Cell Cod='WHO' K='B'/><Cell Cod='QTY' K='3'/></Row>"
			+ "<Row><Cell Cod='DAY' K='20240108'/><Cell Cod='WHO' K='A'/><Cell Cod='QTY' K='4'/></Row></Rows></Table>";

	@Test
	void seriesAreTheNumberColumnsOverTheFirstTextColumn() throws Exception {
		Graph g = graph("EXA/DEMO_CHA/SALES.xml");
		// With no Axis attribute, the first text column becomes the axis.
		assertEquals("MONTH", g.getAxes().get(0).getCode());
		List<GraphChartSeries> series = g.extractSeries();
		assertEquals(Arrays.asList("NORTH", "SOUTH"), Arrays.asList(series.get(0).getCode(), series.get(1).getCode()));
		assertEquals("South", series.get(1).getLabel());
		// Series keys keep the order of the rows.
		assertEquals(Arrays.asList("JAN", "FEB", "MAR", "APR"), Arrays.asList(series.get(0).getData().keySet().toArray()));
		assertEquals(0, new BigDecimal("130").compareTo((BigDecimal) series.get(1).getData().get("MAR")));
		// An ID column numbered from 1 is expected on the chart's data, so the fourth row holds 4.
		assertEquals("4", g.getData().getRows().get(3).get("ID").getTelbetixObject().getCodice());
		assertEquals(GraphType.VBAR, g.getMainGraphType());
	}

	@Test
	void setupNamesAxisSeriesAndKinds() throws Exception {
		// Series keeps one column. Types is split on | and matched ignoring case, and a name with
		// no match gives UNK.
		Graph g = graph("EXA/DEMO_CHA/SALES.xml", "Series", "SOUTH", "Types", "line|Pie|RADAR");
		assertEquals(1, g.extractSeries().size());
		assertEquals("SOUTH", g.extractSeries().get(0).getCode());
		assertEquals(Arrays.asList(GraphType.LINE, GraphType.PIE, GraphType.UNK), g.getGraphTypes());
		// Gives the column's position among the series columns, or -1 for a column that is not a
		// series, such as the axis.
		assertEquals(1, Graph.getVAxesIndex("SOUTH", graph("EXA/DEMO_CHA/SALES.xml").getSeriesColumns()));
		assertEquals(-1, Graph.getVAxesIndex("MONTH", graph("EXA/DEMO_CHA/SALES.xml").getSeriesColumns()));
	}

	@Test
	void dateAxisKeysAreIsoDatesAndGroupedRowsAddUpOrCount() throws Exception {
		Graph g = graph(DAYS);
		assertTrue(g.hasTimeOrDateAxis());
		assertEquals("DAY", g.getAxes().get(0).getCode());
		assertEquals(Arrays.asList("2024-01-05", "2024-01-08"), Arrays.asList(g.extractSeries().get(0).getData().keySet().toArray()));

		// With GroupData, rows that share an axis value merge. By default QTY is added (2 + 3 =
		// 5), and the key is the axis object, not its text.
		Map<Object, Number> summed = graph(DAYS, "GroupData", "Yes").extractSeries().get(0).getData();
		assertEquals(2, summed.size());
		assertEquals(new BigDecimal("5"), summed.get(new TelbetixObject("D8", "*YYMD", "20240105")));
		// CNT counts rows per key instead; on the WHO axis, A appears in two rows, so its value is
		// 2.
		Map<Object, Number> counted = graph(DAYS, "GroupData", "Yes", "GroupOp", "CNT", "Axis", "WHO").extractSeries().get(0).getData();
		assertEquals(BigDecimal.valueOf(2), counted.get(new TelbetixObject("", "", "A")));
	}

	@Test
	void dateAndTimeTextAndBoundsOfANumberAxis() throws Exception {
		// A D8 date object and an I1 time object are joined into a single text.
		assertEquals("2024-01-05 14:30:00",
				GraphUtil.generateDateTimeString(new TelbetixObject("D8", "*YYMD", "20240105"), new TelbetixObject("I1", "2", "143000")));
		assertEquals("2024-01-05", GraphUtil.getFormattedFromObject(new TelbetixObject("D8", "*YYMD", "20240105")).getTesto());
		Graph g = graph("EXA/DEMO_CHA/OHLC.xml", "Axis", "DAY");
		// The bounds of the DAY axis in the OHLC answer come back as text.
		GraphUtil.calculateMaxAndMin(g);
		assertEquals("4", g.getXMax());
		assertEquals("1", g.getXMin());
	}
}
