package it.zenviro.transformer.table.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The form of the stand-in's demo input panel, as stubs/provider/README.md defines it. */
class TelbetixFormTest {

	static TelbetixForm demoForm() throws Exception {
		// Reads the demo FORM.xml answer below stubs/provider/data/fun.
		return TelbetixForm.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun/INP/DEMO_INP/FORM.xml")), "UTF-8")));
	}

	@Test
	void fieldsTakeTheirKindsValuesAndServices() throws Exception {
		TelbetixForm form = demoForm();
		assertEquals(15, form.getInputFieldList().size());
		// One of the 15 fields is hidden, leaving 14 visible.
		assertEquals(14, form.getVisibleInputFields().size());
		InputField name = form.getInputFieldByName("NAME");
		assertTrue(name.isRequired());
		assertTrue(name.isTextField());
		assertEquals("ACME Corp", name.getValue());
		InputField city = form.getInputFieldByName("CITY");
		assertTrue(city.isAutocomplete());
		// The object's canonical form is its three parts joined by ";".
		assertEquals("CN;CIT;MI", city.getTelbetixObject().getCanonicalForm());
		assertEquals("Milan", city.getTelbetixObject().getTesto());
		assertTrue(form.getInputFieldByName("KIND").isCombo());
		assertTrue(form.getInputFieldByName("SINCE").isDate());
		assertTrue(form.getInputFieldByName("ACTIVE").getFieldAsBoolean());
		assertTrue(form.getInputFieldByName("LINES").isMultiConfigurator());
		assertTrue(form.getInputFieldByName("SIGN").isSignature());
		assertEquals("F(FBK;DEMO_INP;UPD)", form.getUpdateFun());
		assertEquals("uploads/", form.getUploadFolder());
	}

	@Test
	void commandsAndLayoutGroups() throws Exception {
		TelbetixForm form = demoForm();
		// Commands keep their answer order. The second is an action and the third is not.
		assertEquals(4, form.getCommands().size());
		assertTrue(form.getCommands().get(1).isAction());
		assertFalse(form.getCommands().get(2).isAction());
		assertEquals("TR", form.getCommands().get(0).getPosition());
		assertFalse(form.isMultiFormat());
		// The first group shows only these six visible fields, in this order, set out in two
		// columns.
		assertEquals("NAME,KIND,CITY,CUST,SINCE,ACTIVE", form.getLayouts().get(0).getChildren().get(0).getContent().getVisibleFields().stream()
				.map(InputField::getName).collect(Collectors.joining(",")));
		assertEquals(2, form.getLayouts().get(0).getChildren().get(0).getColumns());
	}

	@Test
	void withoutLayoutOneGroupHoldsAllFields() {
		// B is hidden by IO="H". Without a layout, a single group holds the visible fields, and
		// with no rows A's value is "".
		TelbetixForm form = TelbetixForm.fromXml(XmlElements.parse("<Table><Columns><Column Cod=\"A\"/><Column Cod=\"B\" IO=\"H\"/></Columns></Table>"));
		assertEquals(1, form.getLayouts().size());
		assertEquals(1, form.getLayouts().get(0).getChildren().get(0).getContent().getVisibleFields().size());
		assertEquals("", form.getInputFieldByName("A").getValue());
	}
}
