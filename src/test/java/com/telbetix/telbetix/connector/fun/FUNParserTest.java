/*
 * Tests FUNParser on a text with every section and on broken input, FunBuilder on a template and
 * on a doubled F, and AssigmentExecutor on setting keys in the SS and P sections and on rejecting
 * malformed assignments.
 */
package com.telbetix.telbetix.connector.fun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.assignments.AssigmentExecutor;

import org.junit.jupiter.api.Test;

/**
 * Parsed FUNs are read through their getters and through toString, which must give back the parsed
 * text.
 */
class FUNParserTest {

	@Test
	void readsEverySectionAndWritesTheSameText() {
		// Objects 1 and 3 are present and object 2 is not. P nests parentheses, and NOTIFY holds a
		// backslash.
		String text = "F(EXB;JB_00_07;LIS.ALL) 1(CN;COL;ACME) 3(J1;FUN;F(A;B;C)) P(CACHE(ON) X(a(b))) INPUT(NoK1(1)) SS(CONAP(A)) NOTIFY(*SUB\\K1)";
		FUN fun = new FUNParser().parse(text);
		assertEquals("EXB", fun.getProgramma());
		assertEquals("JB_00_07", fun.getFunzione());
		assertEquals("LIS.ALL", fun.getMessaggio());
		// Object indexes start at 0, so object 1( is index 0 and the missing object 2 is null.
		assertEquals("ACME", fun.getTelbetixObjs(0).getCodice());
		assertNull(fun.getTelbetixObjs(1));
		assertEquals("F(A;B;C)", fun.getTelbetixObjs(2).getCodice());
		assertEquals("CACHE(ON) X(a(b))", fun.getParametro());
		assertEquals("ON", AssigmentExecutor.getParamValue(fun, "CACHE"));
		assertEquals("*SUB\\K1", fun.getNotify());
		// toString rebuilds the same text, with section order and spacing kept.
		assertEquals(text, fun.toString());
	}

	@Test
	void textThatIsNoFunGivesAnEmptyFun() {
		assertTrue(new FUNParser().parse("").isEmpty());
		assertTrue(new FUNParser().parse(null).isEmpty());
		// The P section has no closing parenthesis, yet F is read and P takes the rest of the
		// text.
		FUN unbalanced = new FUNParser().parse("F(EXB;X;Y) P(A(1)");
		assertEquals("X", unbalanced.getFunzione());
		assertEquals("A(1)", unbalanced.getParametro());
	}

	@Test
	void builderFillsTemplatesAndUnwrapsADoubleF() {
		FunBuilder builder = new FunBuilder();
		// The template's single value, 1000, goes into the code of object 1.
		assertEquals("F(EXB;EXB_REMOTE_HISTORY;) 1(;;1000)", builder.buildAsString(FunHelper.EXB_REMOTE_HISTORY, 1000));
		// Outer spaces are trimmed and the F(F(...)) wrapper is unwrapped to the inner FUN.
		assertEquals("F(EXB;X;Y)", builder.buildStrFun(" F(F(EXB;X;Y)) ").toString());
	}

	@Test
	void assignmentsAreSetInTheirSection() {
		String fun = AssigmentExecutor.addToSetupSetup("F(EXB;X;Y) SS(ID(1))", "CONAP", "APP");
		assertEquals("F(EXB;X;Y) SS(ID(1) CONAP(APP))", fun);
		// Setting an existing key replaces its value in place, so ID stays before CONAP.
		assertEquals("F(EXB;X;Y) SS(ID(2) CONAP(APP))", AssigmentExecutor.addToSetupSetup(fun, "ID", "2"));
		assertTrue(AssigmentExecutor.setupSetupContains(fun, "CONAP"));
		// A P section is created when the FUN has none.
		assertEquals("F(EXB;X;Y) P(PAG(YES))", AssigmentExecutor.addToParametro("F(EXB;X;Y)", "PAG", "YES"));
		assertThrows(SyntaxException.class, () -> AssigmentExecutor.compile("A(1) B(2"));
		// An unclosed parenthesis and text outside a key(value) pair both throw SyntaxException.
		assertThrows(SyntaxException.class, () -> AssigmentExecutor.compile("A(1) stray"));
	}
}
