/*
 * Checks that KetchupUtils shifts a row id from one base to the other in both directions, from a
 * plain string and from a cell's code, and that text that is not a number passes through unchanged
 * while a null cell gives an empty id.
 */
package com.telbetix.ketchup.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;

import org.junit.jupiter.api.Test;

/** Row ids between the page (from 0) and the answer (from 1). */
class KetchupUtilsTest {

	@Test
	void idsMoveBetweenBases() {
		assertEquals("1", KetchupUtils.rebase("0", 0, 1));
		assertEquals("0", KetchupUtils.rebaseCell(new Cell(new TelbetixObject("NR", "", "1")), 1, 0));
		assertEquals("x", KetchupUtils.rebase("x", 0, 1));
		// A null cell gives an empty string rather than an exception.
		assertEquals("", KetchupUtils.rebaseCell(null, 1, 0));
	}
}
