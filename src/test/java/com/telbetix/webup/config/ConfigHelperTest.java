/*
 * Points ConfigHelper at a temporary root folder and round-trips the web header, the mobile
 * header, the head insert and the HTTP headers through their files.
 */
package com.telbetix.webup.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7: the header, insert-in-head and HTTP headers files written and read back. */
class ConfigHelperTest {

	@Test
	void writesAndReadsTheHeaderAndHttpHeadersFiles(@TempDir Path root) throws Exception {
		ConfigHelper helper = new ConfigHelper();
		helper.setRootConfigPath(root.toString());
		// A head insert file that does not exist yet reads as an empty string.
		assertEquals("", helper.readInsertInHead());
		helper.writeHeader("<b>web</b>", "<b>mobile</b>");
		helper.writeInsertInHead("<meta name='x'/>");
		assertEquals("<b>web</b>", helper.readCustomHeader());
		assertEquals("<b>mobile</b>", helper.readCustomHeaderMobile());
		assertEquals("<meta name='x'/>", helper.readInsertInHead());

		// Reading the HTTP headers before any write yields a default that includes
		// X-Frame-Options, and the read also writes that default to httpHeaders.txt.
		assertTrue(helper.readHttpHeaders().contains("X-Frame-Options: SAMEORIGIN"));
		assertTrue(Files.exists(root.resolve("httpHeaders.txt")), "the default is written when absent");
		// Each line is split at its first colon, so the colon before the port stays in the value,
		// and the line with no colon is dropped from the map.
		helper.writeHttpHeaders("Content-Security-Policy: frame-ancestors https://a.example:8443\nno header here");
		assertEquals(Collections.singletonMap("Content-Security-Policy", "frame-ancestors https://a.example:8443"),
				ConfigHelper.buildHttpHeadersMap(helper.readHttpHeaders()));
	}
}
