/*
 * Checks that client validation flags a required field left blank and clears that flag once the
 * field is filled in. It also checks that validation leaves alone a message it did not set. Last,
 * it checks the order in which an upload folder is found: the field's own, then the form's, then a
 * fallback. The panel helper is public and static because the multiple configurator tests also
 * build their panels with it, so changing its signature affects them.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.comp.cam.Camera;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.TelbetixTableImpl;

import org.junit.jupiter.api.Test;

/** The check of required fields and the upload folders. */
public class InpExuUtilTest {

	/**
	 * Builds an input panel whose answer is just the given XML, set as the table's debug info. The
	 * tests then read fields named after that XML's columns from the panel's form.
	 */
	public static InputPanel panel(String xml) {
		InputPanel panel = new InputPanel("INP_1");
		TelbetixTableImpl answer = new TelbetixTableImpl();
		answer.setDebugInfo(xml);
		panel.setTelbetixDataStructure(answer);
		return panel;
	}

	@Test
	void requiredFieldLeftEmptyIsInErrorUntilFilledIn() {
		InputPanel panel = panel("<Table><Columns><Column Cod=\"NAME\" Obb=\"Yes\"/><Column Cod=\"NOTE\"/></Columns></Table>");
		InputField name = panel.getTelbetixForm().getInputFieldByName("NAME");
		InputField note = panel.getTelbetixForm().getInputFieldByName("NOTE");
		InpExuUtil util = new InpExuUtil();
		// Two spaces: the assertions below expect a value of only blanks to count as empty for a
		// required field.
		name.setValue("  ");
		util.clientValidation(panel, name, panel.getTelbetixForm());
		// NOTE has no Obb attribute, so it is expected to stay out of error even though it is
		// empty.
		util.clientValidation(panel, note, panel.getTelbetixForm());
		assertTrue(name.isInError());
		assertEquals(InpExuUtil.REQUIRED, name.getMessage().getMessage());
		assertFalse(note.isInError());
		name.setValue("ACME");
		// Validating again after a value is entered is expected to remove the REQUIRED message
		// entirely, not just reset the error mark.
		util.clientValidation(panel, name, panel.getTelbetixForm());
		assertNull(name.getMessage());
	}

	@Test
	void validationKeepsMessagesItDidNotSet() {
		InputPanel panel = panel("<Table><Columns><Column Cod=\"NAME\" Obb=\"Yes\"/></Columns></Table>");
		InputField name = panel.getTelbetixForm().getInputFieldByName("NAME");
		name.setValue("x");
		// A message with its own code and kind E is set outside validation. Because NAME has a
		// value, validation must not wipe that message, so the field stays in error.
		name.setMessage(new TelbeTixMessage(90, "E", "Too many choices", ""));
		new InpExuUtil().clientValidation(panel, name, panel.getTelbetixForm());
		assertTrue(name.isInError());
	}

	@Test
	void uploadFolderOfFieldElseFormElseDefaultEndsWithSeparator() {
		// Field A names its folder in the FupDir extension and B has none, so B falls back to the
		// form's UploadFolder attribute.
		InputPanel panel = panel("<Table><Form UploadFolder=\"docs\"/><Columns><Column Cod=\"A\" Ext=\"FupDir(C:\\in)\"/><Column Cod=\"B\"/></Columns></Table>");
		// The expected results show that the trailing separator follows the path's style: a
		// backslash after the backslash path, a slash after docs.
		assertEquals("C:\\in\\", InpExuUtil.getUploadFolder(panel, panel.getTelbetixForm().getInputFieldByName("A")));
		assertEquals("docs/", InpExuUtil.getUploadFolder(panel, panel.getTelbetixForm().getInputFieldByName("B")));
		// A component that is not an input panel, passed with no field, gets the fallback folder.
		assertEquals("uploads/", InpExuUtil.getUploadFolder(new Camera("CAM_1"), null));
	}
}
