/*
 * Tests PlannerDAOTelbetix.loadPhasesOfTask with the DAO's private gateway swapped by reflection
 * for one that records each FUN it receives and answers with the phase file. The PhaseFun template
 * holds [ORDER] and [START], which for task 2 are expected to be filled from that task's cells as
 * ORD2 and 20240110.
 */
package com.telbetix.comp.pln;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.pln.dao.PlannerDAOTelbetix;

import it.zenviro.comp.pln.Planner;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The phases of a planner's task, loaded with the task's cells in the phase FUN. */
class PlannerDAOTelbetixTest {

	/**
	 * IOException is wrapped unchecked so the method can also be called inside the gateway's get,
	 * which declares no checked exceptions.
	 */
	static Object answer(String path) {
		try {
			return TelbetixTableImpl.fromXml(XmlElements.parse(new String(Files.readAllBytes(Paths.get("stubs/provider/data/fun", path)), "UTF-8")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	void phasesOfATaskAreLoadedWithItsCells() throws Exception {
		List<String> asked = new ArrayList<>();
		PlannerDAOTelbetix dao = new PlannerDAOTelbetix();
		// The field is declared on AbstractComponentDAO, so it must be looked up on that class;
		// getDeclaredField on the subclass would not find it.
		Field f = AbstractComponentDAO.class.getDeclaredField("gateway");
		f.setAccessible(true);
		f.set(dao, new TelbetixServiceGateway() {
			private static final long serialVersionUID = 1L;

			@Override
			public <T> T get(Class<T> type, String fun) {
				asked.add(fun);
				// Every FUN gets the same phase table whatever it asks, so only the recorded text
				// tells which FUN was built.
				return type.cast(answer("EXB/DEMO_PLN/PHA.xml"));
			}
		});
		Planner pln = new Planner("P1");
		pln.getAttributes().put("PhaseFun", "F(EXB;DEMO_PLN;PHA) 1(;;[ORDER]) P(FROM([START]))");
		pln.getAttributes().put("TaskDates", "START|END");
		pln.setTelbetixDataStructure((TelbetixTableImpl) answer("PLN/DEMO_PLN/TSK.xml"));
		assertTrue(pln.isPhaseEnabled());
		assertEquals(Arrays.asList("START", "END"), pln.getTaskDates());

		dao.loadPhasesOfTask("2", pln);
		assertEquals(Arrays.asList("F(EXB;DEMO_PLN;PHA) 1(;;ORD2) P(FROM(20240110))"), asked);
		// Row index 1 of the loaded phase data is expected to carry ID 2.
		assertEquals("2", pln.getPhase("2").getData().getRows().get(1).get("ID").getTelbetixObject().getCodice());
		dao.loadPhasesOfTask("9", pln);
		// Task 9 must not reach the gateway at all, so the recorded list keeps its single FUN.
		assertEquals(1, asked.size());
		// Removing reports true only while the phase exists; the second call returns false and the
		// phase is gone.
		assertTrue(pln.removePhase("2"));
		assertFalse(pln.removePhase("2"));
		assertNull(pln.getPhase("2"));
	}
}
