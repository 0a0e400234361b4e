/*
 * Tests reaching a tree node by a comma-separated path of child indexes, and loading a node's
 * children on demand through the service gateway. The gateway subclass records each FUN string it
 * receives and answers every call with the same children file. That lets the tests check both the
 * text of the request and how many requests were made.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.api.TelbetixServiceGateway;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Node paths and the children loaded when a node opens. */
class TreeUtilTest {

	/** Answers every FUN with a file of the stand-in's data folder, noting the FUNs asked. */
	static class Gateway extends TelbetixServiceGateway {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled in call order. Its size proves that a second open of the same node sends no new
		 * request.
		 */
		final List<String> asked = new ArrayList<>();

		@Override
		public <T> T get(Class<T> type, String fun) {
			asked.add(fun);
			// The requested type is used only for the cast, so callers must ask for a
			// TelbetixTreeNode or the cast fails.
			return type.cast(tree("TRE/DEMO_TREE/CHI.xml"));
		}
	}

	static TelbetixTreeNode tree(String path) {
		try {
			return TelbetixTreeNode.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8")));
		} catch (Exception e) {
			// Wraps read and parse failures in an unchecked exception so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	static Tree demoTree() {
		Tree tree = new Tree("T");
		tree.setTelbetixDataStructure(tree("TRE/DEMO_TREE/LIS.xml"));
		return tree;
	}

	@Test
	void pathIndexesStartAmongTheFirstNodes() {
		Tree tree = demoTree();
		// The first index picks among the root's children, not the root itself: "0" is ACME and
		// "0,1" is ACME's second child.
		assertEquals("ACME", TreeUtil.getNodeByPath(tree, "0").getCodice());
		assertEquals("BIANCHI", TreeUtil.getNodeByPath(tree, "0,1").getCodice());
		// An index past the end of the children is expected to throw IndexOutOfBoundsException
		// rather than return null.
		assertThrows(IndexOutOfBoundsException.class, () -> TreeUtil.getNodeByPath(tree, "0,2"));
	}

	@Test
	void childrenLoadOnceByTheNodesFunWithTheVariablesPutIn() {
		Tree tree = demoTree();
		TelbetixTreeNode globex = tree.getRoot().getChildren().get(1);
		// GLOBEX must not be a leaf before any load; otherwise there would be nothing to open.
		assertFalse(globex.isLeaf());
		// [K1] is a placeholder. The tree variable K1, set on the next line, is expected to
		// replace it in the FUN that gets sent.
		globex.setFunFromString("F(TRE;DEMO_TREE;CHI) 1(CN;COL;[K1])");
		tree.put("K1", "GLOBEX");
		Gateway gateway = new Gateway();

		assertNotNull(TreeUtil.loadChildren(gateway, tree, globex));
		assertEquals(1, gateway.asked.size());
		// The sent FUN doubles as the failure message, so a mismatch shows what was actually
		// asked.
		assertTrue(gateway.asked.get(0).contains("1(CN;COL;GLOBEX)"), gateway.asked.get(0));
		assertEquals(2, globex.getChildCount());
		// Path 1,1,0 is GLOBEX, then its second loaded child, then that child's first child. This
		// shows that the loaded nodes arrive with their own subtrees.
		assertEquals("Order 42", TreeUtil.getNodeByPath(tree, "1,1,0").getText());
		assertEquals("Leeds", globex.getChildren().get(1).getRow().get("CITY").getTelbetixObject().getCodice());

		// A second load of the same node returns null and sends nothing. Loading ACME, whose
		// children came with the first answer, also returns null, as the unchanged count of
		// requests confirms.
		assertNull(TreeUtil.loadChildren(gateway, tree, globex));
		assertNull(TreeUtil.loadChildren(gateway, tree, tree.getRoot().getChildren().get(0)));
		assertEquals(1, gateway.asked.size());
	}
}
