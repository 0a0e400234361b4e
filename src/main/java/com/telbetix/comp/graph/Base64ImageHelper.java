/*
 * Turns a data URL of the form "data:<format>;base64,<payload>" into an in-memory stream of the
 * decoded payload bytes.
 */
package com.telbetix.comp.graph;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.DatatypeConverter;

public class Base64ImageHelper {

	public static InputStream getInputStream(String dataImage) {
		String[] split = dataImage.split(",");
		// Returns null when there is no comma. Only the segment after the first comma is decoded,
		// so text after any later comma is dropped.
		if (split.length <= 1 ) return null;
		String base64Image = split[1];
		byte[] imageBytes = DatatypeConverter.parseBase64Binary(base64Image);
		return new ByteArrayInputStream(imageBytes);
	}
}
