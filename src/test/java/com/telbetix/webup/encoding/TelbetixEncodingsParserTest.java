package com.telbetix.webup.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** J9, J14: the encodings of encodings.xml, which the signature of an external login link is computed with. */
class TelbetixEncodingsParserTest {

	@Test
	void anEncodingRightAfterAnotherIsRead() throws Exception {
		// The two encoding elements follow each other with no whitespace between them, and both
		// must be read.
		String xml = "<encodings default=\"en\"><encoding lang=\"en\"><xmlenc>UTF-8</xmlenc></encoding>"
				+ "<encoding lang=\"it\"><xmlenc>ISO-8859-1</xmlenc></encoding></encodings>";
		TelbetixEncodings encodings = TelbetixEncodingsParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("en", encodings.getDefaultEncoding());
		// The encodings are keyed by their lang attribute.
		assertEquals("ISO-8859-1", encodings.getEncodings().get("it").getEnc());
	}
}
