/*
 * Checks that the readiness endpoint answers 500 while the login mode is empty and 200 once a mode
 * is set. The private configuration is injected by reflection.
 */
package com.telbetix.webup.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.webup.config.WebUPConfig;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class ReadyzControllerTest {

	@Test
	void notReadyWithoutALoginMode() throws Exception {
		WebUPConfig config = new WebUPConfig();
		config.setLoginMode("");
		ReadyzController readyz = new ReadyzController();
		Field field = ReadyzController.class.getDeclaredField("webUpConfig");
		field.setAccessible(true);
		field.set(readyz, config);
		assertEquals(500, readyz.readyz().getStatus());
		// The same config object is changed in place, so the next call sees the new mode.
		config.setLoginMode("free_default");
		assertEquals(200, readyz.readyz().getStatus());
	}
}
