/*
 * Builds a multiple configurator on a LINES field whose value is a list of R(...) groups, with a
 * sub-panel of ITEM and QTY fields. It checks that rows are parsed from the value and that adding,
 * deleting and editing rows write the value back.
 */
package it.zenviro.comp.inputpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.util.InpExuUtilTest;

import org.junit.jupiter.api.Test;

/** The rows of a multiple configurator and its value. */
class MultipleConfiguratorFieldTest {

	private static MultipleConfiguratorField configurator(String value) {
		// CfmFun names the configuration FUN of LINES. The panel set on the next lines supplies
		// the fields of each row.
		InputPanel owner = InpExuUtilTest.panel("<Table><Columns><Column Cod=\"LINES\" Ext=\"CfmFun(F(INP;X;LINE))\"/></Columns>"
				+ "<Rows><Row><Cell Cod=\"LINES\" K=\"" + value + "\"/></Row></Rows></Table>");
		MultipleConfiguratorField f = new MultipleConfiguratorField(owner, owner.getTelbetixForm().getInputFieldByName("LINES"));
		f.setConfPanel(InpExuUtilTest.panel("<Table><Columns><Column Cod=\"ITEM\"/><Column Cod=\"QTY\" Ogg=\"NR\"/></Columns></Table>"));
		return f;
	}

	@Test
	void rowsAreReadFromTheValueAndWrittenBack() {
		MultipleConfiguratorField f = configurator("R(ITEM(A1) QTY(2)) R(ITEM(B7))");
		assertEquals(2, f.getRows().size());
		// A field missing from a group reads as an empty value.
		assertEquals("", f.getRows().get(1).getFieldByName("QTY").getValue());
		f.getConfPanel().getTelbetixForm().getInputFieldByName("ITEM").setValue("C3");
		f.getConfPanel().getTelbetixForm().getInputFieldByName("QTY").setValue("5");
		// handleNewRow appends a row made from the sub-panel's current values. deleteRow then
		// removes A1's row, so B7 comes first.
		f.handleNewRow();
		f.deleteRow(f.getRows().get(0));
		// Writing back lists every sub-panel field in each group, so B7 gains an empty QTY().
		assertEquals("R(ITEM(B7) QTY()) R(ITEM(C3) QTY(5))", f.getValue());
	}

	@Test
	void editPutsThePanelsValuesInTheChosenRowOnly() {
		MultipleConfiguratorField f = configurator("R(ITEM(A1) QTY(2)) R(ITEM(B7) QTY(1))");
		f.getConfPanel().getTelbetixForm().getInputFieldByName("ITEM").setValue("B8");
		f.getConfPanel().getTelbetixForm().getInputFieldByName("QTY").setValue("3");
		// setToEdit picks the row that handleEditRow overwrites with the sub-panel values; A1's
		// row is left as it was.
		f.setToEdit(f.getRows().get(1));
		f.handleEditRow();
		assertEquals("R(ITEM(A1) QTY(2)) R(ITEM(B8) QTY(3))", f.getValue());
		assertEquals("B8", f.getRows().get(1).getFieldByName("ITEM").getTelbetixObject().getCodice());
	}
}
