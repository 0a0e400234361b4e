package it.zenviro.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.htm.TelbetixHtmImpl;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The provider's XML answers, as the stand-in's data folder holds them. */
class AnswersTest {

	static Element answer(String path) throws Exception {
		// The path is relative, so it resolves against the working directory, which must be the
		// project root.
		return XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8"));
	}

	@Test
	void tableHoldsColumnsRowsAndCellsOfItsColumnsClass() throws Exception {
		TelbetixTable table = TelbetixTableImpl.fromXml(answer("EXB/DEMO_TAB/LIS.xml"));
		assertEquals(4, table.getColumnCount());
		assertEquals(3, table.getRowCount());
		assertEquals("Customers", table.getService().getTitolo1());
		// The canonical form joins the object's three parts with ";".
		assertEquals("CN;COL;GLOBEX", table.getRows().get(1).get("CODE").getTelbetixObject().getCanonicalForm());
		assertEquals("Globex Ltd", table.getRows().get(1).get("CODE").getTelbetixObject().getTesto());
		assertTrue(table.getRows().get(0).get("SINCE").getTelbetixObject().isDate());
		// compareTo is used so that the number's scale does not matter.
		assertEquals(0, table.getRows().get(2).get("AMOUNT").getTelbetixObject().asNumber().compareTo(new java.math.BigDecimal("43210.75")));
		// Row ids count from 1: the second row is "2".
		assertEquals("2", table.getRows().get(1).getRowId());
	}

	@Test
	void treeNodesNestAndShareTheRootsColumns() throws Exception {
		TelbetixTreeNode tree = TelbetixTreeNode.fromXml(answer("TRE/DEMO_TRE/LIS.xml"));
		assertEquals(2, tree.getChildCount());
		TelbetixTreeNode rossi = tree.getChildren().get(0).getChildren().get(0);
		assertEquals("ROSSI", rossi.getCodice());
		assertEquals("Milan", rossi.getRow().get("CITY").getTelbetixObject().getCodice());
		// Every node reaches the same root and takes its columns from that root.
		assertEquals(tree, rossi.getRoot());
		assertEquals(2, rossi.getColumns().size());
		assertTrue(rossi.hasAction());
	}

	@Test
	void feedbackAndTextAnswers() throws Exception {
		FBKData fbk = FBKData.fromXml(answer("FBK/DEMO_FBK/ERR.xml"));
		assertEquals(TelbeTixMessage.Gravity.ERROR, fbk.getMessages().get(0).getGravity());
		assertTrue(fbk.getMessages().get(0).isError());
		TelbetixHtmImpl htm = TelbetixHtmImpl.fromXml(answer("HTM/DEMO_HTM/_.xml"));
		assertTrue(htm.getData().length() > 0);
	}

	@Test
	void aMessageWithoutGravityTakesItFromItsLevel() {
		// The message has no Gravity attribute. Livello 50 alone makes it a warning.
		TelbeTixMessage msg = TelbeTixMessage.listFromXml(XmlElements.parse(
				"<Feedback><Messages><Message Livello='50'>half</Message></Messages></Feedback>")).get(0);
		assertTrue(msg.isWarn());
		assertEquals("half", msg.getMessage());
	}

	@Test
	void anAnswerThatIsNoXmlIsRefused() {
		// Text that is not XML, such as an expired-session reply, throws rather than giving an
		// empty element.
		assertThrows(IllegalArgumentException.class, () -> XmlElements.parse("Session expired"));
	}
}
