package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** J43: the configuration's files (library er) and the objects' images (library telbetixIcons). */
class ResourcesIT {

	static HttpURLConnection get(String url, String ifModifiedSince) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (ifModifiedSince != null) {
			c.setRequestProperty("If-Modified-Since", ifModifiedSince);
		}
		c.getResponseCode();
		return c;
	}

	@Test
	void j43TheConfigurationsFilesAreServedWithTheirDateAndAMissingImageFallsBackToTheDefault() throws Exception {
		String logo = Servers.webup() + "/javax.faces.resource/logo.png.jsf?ln=er";
		HttpURLConnection first = get(logo, null);
		assertEquals(200, first.getResponseCode());
		String lastModified = first.getHeaderField("Last-Modified");
		assertNotNull(lastModified);
		assertEquals(304, get(logo, lastModified).getResponseCode());
		assertEquals(404, get(Servers.webup() + "/javax.faces.resource/none.png.jsf?ln=er", null).getResponseCode());

		HttpURLConnection image = get(Servers.webup() + "/javax.faces.resource/object.jsf?ln=telbetixIcons&o=OG%3BOG%3BDEFAULT", null);
		assertEquals(200, image.getResponseCode());
		assertEquals("image/svg+xml", image.getContentType());
	}
}
