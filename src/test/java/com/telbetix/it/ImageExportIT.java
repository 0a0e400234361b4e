/*
 * Posts a one-pixel PNG as a data URL to the war's image export and image push endpoints. Export
 * must answer an attachment named chart.png holding exactly those bytes. Push, from a logged-in
 * session, must write the same bytes into the provider's files folder.
 */
package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.Test;

/** J40: a chart's image, sent as a data URL, comes back as the PNG file chart.png; an edited image goes to the provider. */
class ImageExportIT {

	/**
	 * The bytes are only compared, never inspected; each check expects them back unchanged.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * The data URL wraps the same bytes, so a round trip must decode back to PNG exactly.
	 */
	static final String DATA_URL = "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG);

	@Test
	void j40ChartImageIsDownloadedAsPng() throws Exception {
		byte[] png = PNG;
		HttpURLConnection c = (HttpURLConnection) new URL(Servers.webup() + "/views/imageExport").openConnection();
		// With output enabled and a body written, HttpURLConnection sends POST, not its default
		// GET.
		c.setDoOutput(true);
		// URLEncoder escapes the base64 +, / and =, which a form body would otherwise read as
		// spaces or separators.
		String body = "type=CHA&dataImage=" + URLEncoder.encode(DATA_URL, "UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request once the body's stream has been closed.
		assertEquals(200, c.getResponseCode());
		assertEquals("attachment; filename=chart.png", c.getHeaderField("Content-disposition"));
		assertEquals("image/png", c.getContentType());
		assertArrayEquals(png, IOUtils.toByteArray(c.getInputStream()));
	}

	@Test
	void j40EditedImageIsPushedToTheProvidersFolder() throws Exception {
		try (WebClient client = Servers.loggedIn(Servers.webup())) {
			WebRequest push = new WebRequest(new URL(Servers.webup() + "/views/imagePush"), HttpMethod.POST);
			// The image URI ends in a backslash path; the file is expected under files/IMAGES in
			// the provider's data copy.
			push.setRequestParameters(Arrays.asList(new NameValuePair("type", "IMG"), new NameValuePair("telbetixImageURI", "J9;PATHFILE;IMAGES\\edited.png"),
					new NameValuePair("dataImage", DATA_URL)));
			// 204 means the image was stored with no body to return; the file on disk must then
			// hold the same bytes.
			assertEquals(204, client.loadWebResponse(push).getStatusCode());
			assertArrayEquals(PNG, Files.readAllBytes(Servers.providerData().resolve("files/IMAGES/edited.png")));
		}
	}
}
