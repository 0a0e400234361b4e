/*
 * Builds a PlusController's "+" menu from a tree answer supplied by an inline gateway and checks
 * its items and submenus. It then checks which top menu buttons are chosen from configuration
 * properties. The controller's private sessionManager is set by reflection before init runs.
 */
package com.telbetix.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.ConfigMenuHelper;
import com.telbetix.webup.config.TelbetixMenuItem;

import it.zenviro.comp.gui.Webup;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultSubMenu;

/** The menus built from the answers and the configuration: the "+" menu, the top menu's buttons. */
class PlusControllerTest {

	@Test
	void thePlusMenuIsTheWrapperNodesChildrenLeavesRunningTheirExec() throws Exception {
		PlusController plus = new PlusController();
		// A Webup whose seven constructor arguments are all null is enough for init here.
		plus.setWebup(new Webup(null, null, null, null, null, null, null));
		// Every call returns the NEW tree answer, whatever FUN is asked.
		plus.setTelbetixServiceGateway(new TelbetixServiceGateway() {
			private static final long serialVersionUID = 1L;

			@Override
			public <T> T get(Class<T> type, String fun) {
				try {
					return type.cast(TelbetixTreeNode.fromXml(XmlElements.parse(new String(
							Files.readAllBytes(Paths.get("stubs/provider/data/fun/TRE/JATRE_06C/NEW.xml")), "UTF-8"))));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Set before init so that it is in place when the menu is built.
		Field sessionManager = PlusController.class.getDeclaredField("sessionManager");
		sessionManager.setAccessible(true);
		sessionManager.set(plus, new SessionManager());
		plus.init();

		// A leaf becomes a DefaultMenuItem whose command is an EL call of execute with the node's
		// exec. A node with children becomes a DefaultSubMenu, expected to start collapsed.
		DefaultMenuItem customer = (DefaultMenuItem) plus.getMenuModel().getElements().get(0);
		assertEquals("Customer", customer.getValue());
		assertEquals("#{plusController.execute('F(EXD;NEW_OBJECT;) 1(CN;COL;)')}", customer.getCommand());
		DefaultSubMenu documents = (DefaultSubMenu) plus.getMenuModel().getElements().get(1);
		assertEquals("Documents", documents.getLabel());
		assertFalse(documents.isExpanded());
		assertEquals("Order", ((DefaultMenuItem) documents.getElements().get(0)).getValue());
	}

	@Test
	void theTopMenuComesFromItsListElseFromTheFlagsThenLogout() {
		Properties flags = new Properties();
		flags.setProperty("search", "true");
		flags.setProperty("worklist", "TRUE");
		flags.setProperty("globalNewBtn", "TRUE");
		// true and TRUE both count as set. SEND_REPORT and LOGOUT appear even though no flag names
		// them, and worklist adds nothing to the expected list.
		assertEquals(Arrays.asList(TelbetixMenuItem.SEARCH, TelbetixMenuItem.GLOBAL_NEW, TelbetixMenuItem.SEND_REPORT, TelbetixMenuItem.LOGOUT),
				ConfigMenuHelper.getTopmenuButtons(flags));
		Properties list = new Properties();
		// When topMenuButtons is present its list decides: the leading space is trimmed, the
		// unknown name is dropped, the given order is kept, and no LOGOUT is added.
		list.setProperty("topMenuButtons", " cart,search,bogus");
		assertEquals(Arrays.asList(TelbetixMenuItem.CART, TelbetixMenuItem.SEARCH), ConfigMenuHelper.getTopmenuButtons(list));
	}
}
