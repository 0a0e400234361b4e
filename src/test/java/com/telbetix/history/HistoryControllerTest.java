/*
 * Checks that HistoryController offers a remote history only for a Matrix whose EditableData
 * attribute is Yes, and that building that history asks the gateway once with the cache bypassed.
 * No container runs here, so the controller's private fields are filled by reflection. They get a
 * FunBuilder, an Instance proxy whose every method returns one Webup page, and a gateway that
 * records each request and answers with a table parsed from an XML file on disk. The returned
 * matrix is then checked for its row count, view mode, loaded flag, page and default setup.
 */
package com.telbetix.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;
import com.telbetix.ketchup.config.KetchupViewMode;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.tree.Tree;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.inject.Instance;

import org.junit.jupiter.api.Test;

/** The remote history of a table: asked to the provider each time, shown as a web-component matrix. */
class HistoryControllerTest {

	/**
	 * Looks the field up on HistoryController itself, so only fields declared there can be set,
	 * not inherited ones; a wrong name throws NoSuchFieldException.
	 */
	static void set(Object bean, String field, Object value) throws Exception {
		Field f = HistoryController.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(bean, value);
	}

	@Test
	void theHistoryOfAnEditableTableIsAskedPastTheCacheAndShownAsAMatrix() throws Exception {
		// Collects each gateway request as the FUN's text, with " (no cache)" appended when
		// noCache is true, so the exact request can be asserted after the call.
		List<String> asked = new ArrayList<>();
		// All seven constructor arguments are null; this page is only compared by identity later.
		Webup page = new Webup(null, null, null, null, null, null, null);
		// Built with new, so nothing is injected; the three set calls below supply funBuilder,
		// webup and telbetixServiceGateway.
		HistoryController history = new HistoryController();
		set(history, "funBuilder", new FunBuilder());
		set(history, "webup", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Instance.class }, (p, m, a) -> page));
		set(history, "telbetixServiceGateway", new TelbetixServiceGateway() {
			private static final long serialVersionUID = 1L;

			@Override
			public <T> T get(Class<T> type, FUN fun, boolean noCache) {
				asked.add(fun + (noCache ? " (no cache)" : ""));
				try {
					// Whatever FUN is asked, the answer is the same table read from this path,
					// relative to the working directory; a missing or unreadable file ends as an
					// IllegalStateException.
					return type.cast(TelbetixTableImpl.fromXml(XmlElements.parse(new String(
							Files.readAllBytes(Paths.get("stubs/provider/data/fun/EXB/EXB_REMOTE_HISTORY/_.xml")), "UTF-8"))));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		Matrix orders = new Matrix("ORDERS");
		// A matrix without EditableData gets no history, the same matrix with EditableData=Yes
		// does, and a Tree gets none.
		assertFalse(history.isShowRemoteHistory(orders));
		orders.getAttributes().put("EditableData", "Yes");
		assertTrue(history.isShowRemoteHistory(orders));
		assertFalse(history.isShowRemoteHistory(new Tree("T")));

		Matrix changes = history.getRemoteHistoryMatrix(orders);
		// One request only: the history FUN carrying the matrix name ORDERS in the third slot of
		// its 1(...) part, sent with the cache bypassed.
		assertEquals("[F(EXB;EXB_REMOTE_HISTORY;) 1(;;ORDERS) (no cache)]", asked.toString());
		assertEquals(1, changes.getData().getRowCount());
		// The matrix comes back ready to draw: KETCHUP view mode, marked loaded, bound to the
		// injected page, with an EXB entry in its default setup.
		assertEquals(KetchupViewMode.KETCHUP, changes.getCompViewMode());
		assertTrue(changes.isLoaded());
		assertSame(page, changes.getWebup());
		assertNotNull(changes.getDefaultSetup().get(SetupKey.EXB));
	}
}
