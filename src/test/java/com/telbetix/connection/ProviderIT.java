/*
 * Runs the connection classes against the provider at Servers.provider(): login through
 * SessionManager, FUN calls, a file uploaded and read back, and the echo call. login asserts that
 * the session opened, so a failed login stops a test at that step.
 */
package com.telbetix.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.it.Servers;
import com.telbetix.user.SessionManager;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** The connection classes against the provider stand-in. */
class ProviderIT {

	static SessionManager login(String user, String password) throws Exception {
		SessionManager sm = new SessionManager();
		// The call reports success as a boolean, which is what the wrong-password test relies on.
		assertTrue(sm.createTelbetixProviderSession("LOCAL", user, password, "", Servers.provider(), false, "", "telbetix", ""));
		return sm;
	}

	@Test
	void aSessionRunsFunsAndKeepsFiles() throws Exception {
		LoocupSession session = login("demo", "demo").getLoocupSession();
		ProviderResponse fun = TelbetixProviderCall.fun(session, "F(EXB;DEMO_TAB;LIS) 1(CN;COL;ACME)");
		// The returned text is parsed as table XML and three rows are expected for the ACME
		// customer.
		assertEquals(3, TelbetixTableImpl.fromXml(XmlElements.parse(fun.getText())).getRowCount());
		// An unknown FUN is expected to come back as a response of type ERROR, not as an
		// exception.
		ProviderResponse missing = TelbetixProviderCall.fun(session, "F(EXB;NOTHING;HERE)");
		assertEquals(ProviderResponseType.ERROR, missing.getType());
		byte[] content = "a picture".getBytes(StandardCharsets.UTF_8);
		// The file goes into folder photos under the name p.png and is read back by the joined
		// path photos/p.png.
		TelbetixProviderCall.upload(session, "photos", "p.png", new ByteArrayInputStream(content));
		assertEquals("a picture", IOUtils.toString(TelbetixProviderCall.file(session, "photos/p.png").getInputStream(), StandardCharsets.UTF_8));
		// Echo takes the provider's address, not the session, and returns the payload as its text.
		ProviderResponse echo = TelbetixProviderCall.invokeEcho(Servers.provider(), "payload", 1, 10, false);
		assertEquals("payload", echo.getText());
	}

	@Test
	void aWrongPasswordOpensNoSessionAndAnExpiredOneIsFlagged() throws Exception {
		assertFalse(new SessionManager().createTelbetixProviderSession("LOCAL", "demo", "wrong", "", Servers.provider(), false, "", "", ""));
		// An expired password still opens the session, which is only marked as expired.
		assertTrue(login("expired", "old").isPasswordExpiredSession());
	}
}
