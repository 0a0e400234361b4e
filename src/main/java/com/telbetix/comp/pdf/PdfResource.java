/*
 * JSF resource that streams a PDF named by its resource name. PdfResourceHandler creates it and
 * injects the service gateway. getRequestPath builds the faces-resource URL that the client uses
 * to ask for the PDF again. getInputStream decodes the name and fetches the bytes through the
 * gateway. No caching or extra headers are applied.
 */
package com.telbetix.comp.pdf;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.connection.loocupserver.LoocupSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.Resource;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione di un oggetto Resource usato per la costruzione della risorsa interna per il PDF
 * 
 * @see PdfResourceHandler
 */
public class PdfResource extends Resource {

	private static final Logger LOGGER = LoggerFactory.getLogger(PdfResource.class);
	
	private TelbetixServiceGateway telbetixServiceGateway;
	private LoocupSession loocupSession;

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
		this.telbetixServiceGateway = telbetixServiceGateway;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			// Two decode passes undo up to two layers of UTF-8 URL encoding, one from
			// PdfResourceHandler and one from getRequestPath. A name that is already plain after
			// the first pass, such as "a b" from "a+b", stays the same in the second pass unless
			// it still contains '%' or '+'.
			String name = URLDecoder.decode(URLDecoder.decode(getResourceName(),StandardCharsets.UTF_8.name()), StandardCharsets.UTF_8.name());
			LOGGER.info("getting PDF for: {}", name);
			InputStream is = getTelbetixServiceGateway().getStream(name);
			LOGGER.info("PDF is ready");
			return is;
		} catch (Exception e) {
			LOGGER.error("Error during getting pdf", e);
		}
		// Any failure, including a gateway error or an unset gateway, is logged here, and the
		// method returns null instead of an exception.
		return null;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		// A new empty map is returned on every call, so no response headers are added for the PDF.
		return new HashMap<>();
	}

	/**
	 * Costruisce il percorso di richiesta della risorsa
	 */
	@Override
	public String getRequestPath() {
		// Produces "<context>/javax.faces.resource/<encoded name>.jsf?ln=<library>". For example,
		// context "/app" with name "doc.pdf" and library "pdfResource" gives
		// "/app/javax.faces.resource/doc.pdf.jsf?ln=pdfResource". The library name is appended
		// without encoding.
		StringBuilder buf = new StringBuilder(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath());
		buf.append("/javax.faces.resource");
		String path = null;
		try {
			path = buf.append("/").append(URLEncoder.encode(getResourceName(), StandardCharsets.UTF_8.name()))
					.append(".jsf?ln=").append(getLibraryName()).toString();
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 support is required on every Java platform, so this branch is not expected to
			// run. If it did, the method would return null.
			LOGGER.error(null, ex);
		}
		return path;
	}

	@Override
	public URL getURL() {
		// Callers asking for a URL get an UnsupportedOperationException; only the request path is
		// available.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Definisce se sia necessario o meno aggiornare la risorsa.
	 * Non si implementa la cache locale per la risorsa, quindi si torna sempre il PDF
	 */
	@Override
	public boolean userAgentNeedsUpdate(FacesContext context) {
		return true;
	}
	
	public LoocupSession getLoocupSession() {
		return loocupSession;
	}

	public void setLoocupSession(LoocupSession loocupSession) {
		this.loocupSession = loocupSession;
	}
}
