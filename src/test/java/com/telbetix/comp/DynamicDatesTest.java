/*
 * Checks when a date field offers dynamic dates, and what switching a field does. A field's Ext
 * attribute CalDyn(true) or CalDyn(false) wins over the dynDates setting, which is read from a
 * configuration file written to a JUnit temporary folder. Switching through the controller clears
 * the field and flips its mode. A dynamic date is found in a list by the object's code alone.
 */
package com.telbetix.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.util.DynamicDatesUtils;
import com.telbetix.util.InpExuUtilTest;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** When a date field offers dynamic dates, and switching it. */
class DynamicDatesTest {

	@TempDir
	Path root;

	/**
	 * Writes the properties as configuration.properties in the temporary folder and sets the
	 * private rootConfigPath of a new WebUPConfig to that folder through reflection. The path must
	 * be set before configure(), so that configure reads this file.
	 */
	private WebUPConfig config(String properties) throws Exception {
		Files.write(root.resolve("configuration.properties"), properties.getBytes("UTF-8"));
		WebUPConfig config = new WebUPConfig();
		Field path = WebUPConfig.class.getDeclaredField("rootConfigPath");
		path.setAccessible(true);
		path.set(config, root.toString());
		config.configure();
		return config;
	}

	@Test
	void fieldAttributeOverridesConfiguration() throws Exception {
		InputPanel panel = InpExuUtilTest.panel("<Table><Columns><Column Cod=\"A\" Ogg=\"D8*YYMD\"/>"
				+ "<Column Cod=\"B\" Ogg=\"D8*YYMD\" Ext=\"CalDyn(false)\"/><Column Cod=\"C\" Ogg=\"D8*YYMD\" Ext=\"CalDyn(true)\"/></Columns></Table>");
		InputField a = panel.getTelbetixForm().getInputFieldByName("A");
		InputField b = panel.getTelbetixForm().getInputFieldByName("B");
		InputField c = panel.getTelbetixForm().getInputFieldByName("C");
		// Field A has no Ext, so it follows the configuration: on here, off with dynDates=false.
		// Fields B and C carry CalDyn, and each keeps its own value against the opposite setting.
		WebUPConfig on = config("dynDates=true");
		assertTrue(DynamicDatesController.isDynamicDatesEnabledByConfigOrExt(a, on));
		assertFalse(DynamicDatesController.isDynamicDatesEnabledByConfigOrExt(b, on));
		WebUPConfig off = config("dynDates=false");
		assertFalse(DynamicDatesController.isDynamicDatesEnabledByConfigOrExt(a, off));
		assertTrue(DynamicDatesController.isDynamicDatesEnabledByConfigOrExt(c, off));
	}

	@Test
	void switchingEmptiesTheFieldAndTogglesItsMode() {
		InputPanel panel = InpExuUtilTest.panel("<Table><Columns><Column Cod=\"D\" Ogg=\"D8*YYMD\"/></Columns>"
				+ "<Rows><Row><Cell Cod=\"D\" K=\"20240131\"/></Row></Rows></Table>");
		InputField d = panel.getTelbetixForm().getInputFieldByName("D");
		DynamicDatesController controller = new DynamicDatesController();
		// The field starts with the date 20240131. The first switch makes it dynamic, and the next
		// assertions require the value to be emptied.
		controller.switchDynDateField(panel, d);
		assertTrue(controller.isDynDateField(panel, d));
		assertEquals("", d.getValue());
		d.setValue("&TODAY");
		// With the dynamic code &TODAY in the field, a second switch through the controller turns
		// the mode off.
		controller.switchDynDateField(panel, d);
		assertFalse(panel.isDynDateField("D"));
		// Passing true twice leaves the mode on, so the boolean sets the mode rather than toggling
		// it.
		panel.switchDynDateField("D", true);
		panel.switchDynDateField("D", true);
		assertTrue(panel.isDynDateField("D"));
	}

	@Test
	void dynamicDateIsFoundByCode() {
		// Both list entries carry only a code after two semicolons. The text set on the second is
		// what the lookup must return.
		List<TelbetixObject> dates = Arrays.asList(new TelbetixObject(";;&TODAY"), new TelbetixObject(";;&YESTERDAY"));
		dates.get(1).setTesto("Yesterday");
		// The searched object also has type and parameter (D8, *YYMD), yet it matches the entry
		// with the same code, &YESTERDAY. A null list gives null.
		assertEquals("Yesterday", DynamicDatesUtils.getDynamicDate(new TelbetixObject("D8;*YYMD;&YESTERDAY"), dates).getTesto());
		assertNull(DynamicDatesUtils.getDynamicDate(new TelbetixObject(";;&TODAY"), null));
	}
}
