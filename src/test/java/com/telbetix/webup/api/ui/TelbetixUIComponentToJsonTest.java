/*
 * Wires the label and button list converters straight into their fields, gives both components the
 * same label answer, and compares the JSON before and after they are marked loaded.
 */
package com.telbetix.webup.api.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.ketchup.comp.buttonlist.ButtonListToJson;
import com.telbetix.ketchup.comp.label.LabelToJson;

import it.zenviro.comp.button.ButtonList;
import it.zenviro.comp.img.Image;
import it.zenviro.comp.label.Label;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** A component goes to the converter of its kind; unloaded ones and kinds without one give "". */
class TelbetixUIComponentToJsonTest {

	@Test
	void dispatchesByKindAndOnlyLoadedComponents() throws Exception {
		TelbetixTreeNode answer = TelbetixTreeNode.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/LAB/DEMO_LAB/_.xml")), "UTF-8")));
		TelbetixUIComponentToJson toJson = new TelbetixUIComponentToJson();
		// Both converters are assigned directly here, so nothing else has to inject them for the
		// test.
		toJson.labelToJson = new LabelToJson();
		toJson.buttoListToJson = new ButtonListToJson();
		Label label = new Label("L");
		label.setTelbetixDataStructure(answer);
		ButtonList buttons = new ButtonList("B");
		buttons.setTelbetixDataStructure(answer);
		// Before setLoaded(true), the label yields an empty string even though its data is
		// present.
		assertEquals("", toJson.getJson(label));
		label.setLoaded(true);
		buttons.setLoaded(true);
		// The JSON itself is the failure message, so a mismatch shows the whole text.
		assertTrue(toJson.getJson(label).startsWith("{\"data\":[{\"obj\":{\"k\":\"ACME\""), toJson.getJson(label));
		assertTrue(toJson.getJson(buttons).contains("\"exec\":\"F(EXD;DEMO;) 1(CN;COL;ACME)\""), toJson.getJson(buttons));
		Image image = new Image("I");
		image.setLoaded(true);
		assertEquals("", toJson.getJson(image));
	}
}
