/*
 * Loads demo tree answers from files and checks three models built from them. These are the tree
 * map's flat rows with parent links, the tree's column totals, and the PrimeFaces TreeNode
 * adapters that wrap tree nodes and keep their identity and selection when the tree changes.
 */
package it.zenviro.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.comp.tree.Tree;
import it.zenviro.comp.treemap.TreeMap;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.component.TreeNodeAdapter;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.primefaces.model.TreeNode;

/** The models of the tree-like components built from their answers. */
class TreeModelsTest {

	/**
	 * Turns read and parse failures into IllegalStateException, so the tests need no try block
	 * around each load.
	 */
	static TelbetixTreeNode tree(String path) {
		try {
			return TelbetixTreeNode.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void treeMapRowsNameTheirParents() {
		TreeMap map = new TreeMap("M");
		map.setTelbetixDataStructure(tree("TRE/DEMO_TMP/LIS.xml"));
		assertEquals(5, map.getData().getRowCount());
		Row world = map.getData().getRows().get(0);
		Row italy = map.getData().getRows().get(2);
		// The first row is the top node, so its Parent cell holds no object.
		assertNull(world.get("Parent").getTelbetixObject());
		assertEquals("IT", italy.get("TREEMAP_ID").getTelbetixObject().getCodice());
		assertEquals("EU", italy.get("Parent").getTelbetixObject().getCodice());
		// Values are kept as text in the object's code.
		assertEquals("40", italy.get("VAL").getTelbetixObject().getCodice());
	}

	@Test
	void totalsAddTheLeavesOnly() {
		Tree tree = new Tree("T");
		TelbetixTreeNode answer = tree("TRE/DEMO_TREE/LIS.xml");
		// 1000 is put on the first child, which has children of its own. The total is still 200,
		// so that node's amount is not added.
		answer.getChildren().get(0).getRow().putTelbetixObject("AMOUNT", new TelbetixObject("NR", "", "1000"));
		tree.setTelbetixDataStructure(answer);
		// Uses compareTo rather than equals because BigDecimal equals also compares scale.
		assertEquals(0, new BigDecimal("200").compareTo(tree.getColumnTotal("AMOUNT")));
	}

	@Test
	void adaptersFollowTheAnswerAndKeepTheirState() {
		Tree tree = new Tree("T");
		tree.setTelbetixDataStructure(tree("TRE/DEMO_TREE/LIS.xml"));
		TreeNodeAdapter root = new TreeNodeAdapter(tree.getRoot());
		// This adapter is kept and compared by identity after the tree changes below.
		TreeNode acme = root.getChildren().get(0);
		acme.setSelected(true);
		// Inserting at index 0 shifts ACME to index 1. The adapter's children are expected to
		// follow the live tree and to return the same ACME adapter, still selected.
		tree.getRoot().insert(new TelbetixTreeNode(new TelbetixObject("CN", "COL", "NEW")), 0);
		assertEquals(3, root.getChildren().size());
		assertSame(acme, root.getChildren().get(1));
		assertTrue(root.getChildren().get(1).isSelected());
		assertSame(root, acme.getParent());
		root.setRowKey("root");
		// Row keys join child indexes with underscores and leave out the root's own key, so the
		// second child of the second child is 1_1.
		assertEquals("1_1", root.getChildren().get(1).getChildren().get(1).getRowKey());
	}
}
