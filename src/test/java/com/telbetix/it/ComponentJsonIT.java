/*
 * Posts a FUN and its type as JSON to the component endpoint of the war from Servers.webup(). With
 * no session it expects 401; from a logged-in browser it expects the component's JSON for a label
 * FUN and for a screen FUN.
 */
package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.junit.jupiter.api.Test;

/** J27: POST api/ui/comp answers the JSON of the component of a FUN, to a logged-in session only. */
class ComponentJsonIT {

	@Test
	void j27ComponentOfAFunComesAsJson() throws Exception {
		// A bare connection sends no session cookie, so this stands for an anonymous caller; the
		// body is written before getResponseCode sends the request.
		HttpURLConnection anonymous = (HttpURLConnection) new URL(Servers.webup() + "/api/ui/comp").openConnection();
		anonymous.setRequestMethod("POST");
		anonymous.setRequestProperty("Content-Type", "application/json");
		anonymous.setDoOutput(true);
		anonymous.getOutputStream().write("{\"fun\":\"F(LAB;DEMO_LAB;)\",\"type\":\"LAB\"}".getBytes("UTF-8"));
		assertEquals(401, anonymous.getResponseCode());
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			String label = post(client, "{\"fun\":\"F(LAB;DEMO_LAB;)\",\"type\":\"LAB\"}");
			// The substring fixes the exact key order and spelling of the serialized object; the
			// whole answer is the failure message.
			assertTrue(label.contains("{\"obj\":{\"k\":\"GLOBEX\",\"p\":\"COL\",\"t\":\"CN\"},\"value\":\"Globex\"}"), label);
			String screen = post(client, "{\"fun\":\"F(EXD;DEMO;)\",\"type\":\"EXD\"}");
			assertTrue(screen.contains("{\"fun\":\"F(EXB;DEMO_TAB;LIS)\",\"key\":\"CUSTOMERS\",\"title\":\"Customers\",\"type\":\"MAT\"}"), screen);
		}
	}

	/**
	 * Sends the body with the client's session cookies, fails with the response text unless the
	 * status is 200, and returns that text.
	 */
	static String post(WebClient client, String body) throws Exception {
		WebRequest request = new WebRequest(new URL(Servers.webup() + "/api/ui/comp"), HttpMethod.POST);
		request.setAdditionalHeader("Content-Type", "application/json");
		request.setRequestBody(body);
		WebResponse response = client.loadWebResponse(request);
		assertEquals(200, response.getStatusCode(), response.getContentAsString());
		return response.getContentAsString();
	}
}
