package com.telbetix.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** J40: a chart's image, sent as a data URL, comes back as the PNG file chart.png. */
class ImageExportIT {

	@Test
	void j40ChartImageIsDownloadedAsPng() throws Exception {
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		HttpURLConnection c = (HttpURLConnection) new URL(Servers.webup() + "/views/imageExport").openConnection();
		c.setDoOutput(true);
		String body = "type=CHA&dataImage=" + URLEncoder.encode("data:image/png;base64," + Base64.getEncoder().encodeToString(png), "UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		assertEquals("attachment; filename=chart.png", c.getHeaderField("Content-disposition"));
		assertEquals("image/png", c.getContentType());
		assertArrayEquals(png, IOUtils.toByteArray(c.getInputStream()));
	}
}
