/*
 * Builds web-component DTOs from XML answers under stubs/provider/data/fun and checks them as
 * JSON, written with JSON-B and read back with JSON-P so fields are checked by name. One test
 * converts a tree, covering keys, column titles, nested children and the expandable and isExpanded
 * flags. The other converts tooltip tables: the title, info, object and action from a load table,
 * the detail fields left after skipping columns, and the results for an empty or null table.
 */
package com.telbetix.ketchup.dto.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.bind.JsonbBuilder;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The JSON of trees and tooltips for the web components. */
class KetchupConvertersTest {

	/**
	 * Path parts after fun, such as TRE/DEMO_TREE/LIS.xml, are resolved under the provider data
	 * folder, read as UTF-8 and parsed into an element.
	 */
	static Element answer(String path) throws Exception {
		return XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8"));
	}

	/**
	 * A round trip through a JSON string, so checks read the property names JSON-B writes rather
	 * than the DTO getters.
	 */
	static JsonObject json(Object dto) {
		return Json.createReader(new StringReader(JsonbBuilder.create().toJson(dto))).readObject();
	}

	@Test
	void treeJsonNestsTheNodesWithTheirCellsAndMarksTheOnesStillToLoad() throws Exception {
		Tree tree = new Tree("CONTACTS");
		tree.setTelbetixDataStructure(TelbetixTreeNode.fromXml(answer("TRE/DEMO_TREE/LIS.xml")));
		// /webup is passed as the context path.
		JsonObject json = json(new KetchupTree2DTOConverter().convert(tree, "/webup", new KetchupOptions()));

		assertEquals("CONTACTS", json.getString("key"));
		assertEquals("Amount", json.getJsonObject("columns").getString("AMOUNT"));
		JsonObject acme = json.getJsonArray("data").getJsonObject(0);
		assertEquals("ACME Corp", acme.getString("value"));
		assertEquals("COL", acme.getJsonObject("obj").getString("p"));
		// ACME Corp has its children in the answer and is not expandable.
		assertFalse(acme.getBoolean("expandable"));
		JsonObject rossi = acme.getJsonArray("children").getJsonObject(0);
		assertEquals("120", rossi.getJsonObject("cells").getJsonObject("AMOUNT").getString("value"));
		assertFalse(rossi.getBoolean("isExpanded"));
		// GLOBEX comes with no children and is expandable, with an empty children array.
		JsonObject globex = json.getJsonArray("data").getJsonObject(1);
		assertTrue(globex.getBoolean("expandable"));
		assertTrue(globex.getJsonArray("children").isEmpty());
	}

	@Test
	void tooltipTakesTheFirstRowAndTheDetailsTheCellsAfterTheSkippedColumns() throws Exception {
		KetchupTooltipConverter converter = new KetchupTooltipConverter();
		TelbetixTable load = TelbetixTableImpl.fromXml(answer("EXB/LOAD_TOOLTIP/_.xml"));
		assertTrue(KetchupTooltipConverter.hasUIPopup(load));
		JsonObject tip = json(converter.convert(load, new KetchupOptions(), new TelbetixObject("CN", "CON", "ROSSI"), "APP"));
		assertEquals("Mario Rossi", tip.getString("title"));
		assertEquals("Milan office", tip.getString("info2"));
		assertFalse(tip.containsKey("image"));
		assertEquals("ROSSI", tip.getJsonObject("obj").getString("k"));
		assertEquals("F(FBK;DEMO_TREE;CAL) 1(CN;CON;ROSSI)", tip.getJsonArray("actions").getJsonObject(0).getString("exec"));

		TelbetixTable all = TelbetixTableImpl.fromXml(answer("EXB/ALL_TOOLTIP/_.xml"));
		// With 4, the first four columns are skipped, which leaves the single field Phone.
		assertEquals("{Phone=+39 02 1234}", converter.convertdetail(all, 4).getFields().toString());
		assertEquals(2, converter.convertdetail(TelbetixTableImpl.fromXml(answer("EXB/DETAIL_TOOLTIP/_.xml"))).getFields().size());
		// A null table gives a detail with an empty field map rather than null.
		assertTrue(converter.convertdetail(null).getFields().isEmpty());
		// An empty table gives no tooltip at all.
		assertNull(converter.convert(new TelbetixTableImpl(), new KetchupOptions(), new TelbetixObject(), ""));
	}
}
