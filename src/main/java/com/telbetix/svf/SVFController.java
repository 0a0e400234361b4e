/*
 * Observes SVF events and asks the client-side electron bridge to save the event's data as a file.
 * The text payload is UTF-8 encoded, then Base64 encoded, and embedded in a JavaScript call run
 * through PrimeFaces. When the Path attribute is present, its trimmed, escaped value is added as a
 * second argument.
 */
package com.telbetix.svf;

import com.telbetix.event.SVFEvent;

import it.zenviro.comp.svf.SVF;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.enterprise.event.Observes;

import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SVFController implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SVFController.class);

	public void observes(@Observes SVFEvent svfEvent) throws UnsupportedEncodingException {

		SVF svf = svfEvent.getSVF();

		String fileName = svf.getAttributeValue("Path");

		LOGGER.debug("Save file requested for {}", svf.getAttributeValue("Path"));

		RequestContext rc = RequestContext.getCurrentInstance();
		
		// Base64 output uses only letters, digits, '+', '/' and '=', so it can sit inside the
		// single-quoted literal without escaping.
		String encoded = new String(Base64.getEncoder().encode(svf.getData().getData().getBytes("UTF-8")));
		
		if (null != fileName && !fileName.trim().isEmpty()) {
			rc.execute("electron.saveFile('" + encoded + "','" + escapeJavaScript(fileName.trim()) + "')");
		} else {
			rc.execute("electron.saveFile('" + encoded + "')");
		}
	}

	private static String escapeJavaScript(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
