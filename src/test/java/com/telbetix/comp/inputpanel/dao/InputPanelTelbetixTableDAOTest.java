/*
 * Checks that InputPanelTelbetixTableDAO.withValues turns a base FUN, a form and an optional
 * object into an update FUN. Every field of the form is expected under INPUT as NAME(value), the
 * object as 1(...) and the form's mode inside P.
 */
package com.telbetix.comp.inputpanel.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.form.TelbetixForm;

import org.junit.jupiter.api.Test;

/** The update FUN built from the fields of a form. */
class InputPanelTelbetixTableDAOTest {

	/**
	 * The single row fills NAME and the hidden ID, while NOTE has no cell, which is why the
	 * expected strings show NOTE() whenever no value is set.
	 */
	private static TelbetixForm form() {
		return TelbetixForm.fromXml(XmlElements.parse("<Table><Columns><Column Cod=\"NAME\"/><Column Cod=\"ID\" IO=\"H\"/>"
				+ "<Column Cod=\"NOTE\"/></Columns><Rows><Row><Cell Cod=\"NAME\" K=\"ACME\"/><Cell Cod=\"ID\" K=\"42\"/></Row></Rows></Table>"));
	}

	@Test
	void valuesOfAllFieldsGoInInputWithTheCommandAsObject1() {
		TelbetixForm form = form();
		// The parentheses inside the value are expected to pass into INPUT unchanged, giving
		// NOTE(see (a) note).
		form.getInputFieldByName("NOTE").setValue("see (a) note");
		assertEquals("F(FBK;DEMO_INP;UPD) 1(J1;KEY;PRINT) INPUT(NAME(ACME) ID(42) NOTE(see (a) note))",
				InputPanelTelbetixTableDAO.withValues("F(FBK;DEMO_INP;UPD)", form, new TelbetixObject("J1", "KEY", "PRINT")).toString());
	}

	@Test
	void deleteAndInsertModesGoInTheParameter() {
		TelbetixForm form = form();
		// With a null object no 1(...) section is expected, and insert mode adds Mode(INS) after
		// the A(1) already in P.
		form.setInInsertMode(true);
		assertEquals("F(FBK;X;UPD) P(A(1) Mode(INS)) INPUT(NAME(ACME) ID(42) NOTE())",
				InputPanelTelbetixTableDAO.withValues("F(FBK;X;UPD) P(A(1))", form, null).toString());
		// In delete mode the base FUN has no P, so withValues is expected to create P(Mode(DEL))
		// itself.
		form.setInDeleteMode(true);
		assertEquals("F(FBK;X;UPD) P(Mode(DEL)) INPUT(NAME(ACME) ID(42) NOTE())",
				InputPanelTelbetixTableDAO.withValues("F(FBK;X;UPD)", form, null).toString());
	}
}
