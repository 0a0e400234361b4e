/*
 * Checks when PasswordManager asks for the dev-mode password, using a subclass whose config the
 * test can change between calls: no password or an empty one asks nothing, a set one asks, and an
 * authenticated session is not asked again.
 */
package com.telbetix.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.webup.config.WebUPConfig;

import org.junit.jupiter.api.Test;

/** J20: the dev-mode password is asked only when one is configured, until the session gave it. */
class PasswordManagerTest {

	@Test
	void thePasswordIsAskedOnlyWhenConfiguredAndNotYetGiven() {
		WebUPConfig config = new WebUPConfig();
		// getWebUPConfig is overridden so the manager reads the local config, which the test then
		// changes between asks.
		PasswordManager manager = new PasswordManager() {
			private static final long serialVersionUID = 1L;

			@Override
			WebUPConfig getWebUPConfig() {
				return config;
			}
		};
		assertFalse(manager.askForPassword(), "none configured");
		config.setDevModePassword("");
		assertFalse(manager.askForPassword(), "an empty one");
		config.setDevModePassword("pw");
		assertTrue(manager.askForPassword());
		manager.setAuthenticated(true);
		assertFalse(manager.askForPassword(), "given");
	}
}
