/*
 * Tests the persistent login store in a temporary folder. Each new login that passes the previous
 * cookie keeps the serie and spends the old token. A second DAO on the same folder still accepts
 * the newest cookie, which shows the logins are read back from disk. A cookie whose serie the
 * store did not create is refused.
 */
package com.telbetix.persistentlogin.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.persistentlogin.LoginCookie;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stay-connected store (J10): token rotation, and the logins kept across a restart. */
class PersistentLoginDAOTest {

	@Test
	void eachLoginRotatesTheTokenOfItsSerieAndTheStoreOutlivesARestart(@TempDir Path dir) {
		PersistentLoginDAO dao = new PersistentLoginDAO(dir);
		// A null previous cookie starts a new serie.
		LoginCookie first = dao.generateNewCookie("demo", "pw", "", "stay", "LOCAL", "http://p", null);
		assertTrue(dao.isValidCookie(first));
		LoginCookie second = dao.generateNewCookie("demo", "pw", "", "stay", "LOCAL", "http://p", first);
		assertEquals(first.getSerie(), second.getSerie());
		assertFalse(dao.isValidCookie(first), "the old token is spent");

		PersistentLoginDAO restarted = new PersistentLoginDAO(dir);
		assertTrue(restarted.isValidCookie(second));
		assertEquals("pw", restarted.find(second).getPassword());
		second.setUsername("admin");
		// Token and serie alone are not enough; the username must match the stored one too.
		assertFalse(restarted.isValidCookie(second), "the cookie's user must be the stored one");
		restarted.remove(restarted.findByUsername("demo").get(0));
		// After the only login is removed, the lookup with null finds nothing.
		assertTrue(restarted.findByUsername(null).isEmpty());
	}

	@Test
	void aSerieTheStoreDidNotMakeNamesNoFile(@TempDir Path dir) {
		LoginCookie forged = new LoginCookie();
		// The serie has the shape of a relative path out of the folder, and it must be refused as
		// unknown.
		forged.setSerie("../../etc/passwd");
		forged.setToken("x");
		forged.setUsername("demo");
		assertFalse(new PersistentLoginDAO(dir).isValidCookie(forged));
	}
}
