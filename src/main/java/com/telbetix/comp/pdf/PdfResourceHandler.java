/*
 * Wraps the application's JSF resource handler and intercepts only the "pdfResource" library. For
 * that library it builds a PdfResource wired with the injected gateway, the session's
 * LoocupSession and the PDF content type. Every other library is handed to the wrapped handler
 * unchanged.
 */
package com.telbetix.comp.pdf;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.user.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfResourceHandler extends ResourceHandlerWrapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(PdfResourceHandler.class);

	/**
	 * Library name that routes a request to PdfResource; it must match the "ln" value written by
	 * PdfResource.getRequestPath.
	 */
	private static final String PDF_LIBRARY_NAME = "pdfResource";

	private final ResourceHandler wrapped;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	public PdfResourceHandler(ResourceHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public Resource createResource(String resourceName, String libraryName) {
		return createResource(resourceName, libraryName, null);
	}

	@Override
	public Resource createResource(String resourceName, String libraryName, String contentType) {
		if (!PDF_LIBRARY_NAME.equals(libraryName)) {
			// Delegation uses the two-argument overload, so the contentType argument is not passed
			// on to the wrapped handler.
			return getWrapped().createResource(resourceName, libraryName);
		}

		PdfResource res = new PdfResource();
		res.setTelbetixServiceGateway(telbetixServiceGateway);
		res.setLibraryName(libraryName);
		try {
			// The name is stored URL-encoded, for example "a b.pdf" becomes "a+b.pdf", and
			// PdfResource.getInputStream decodes it back before fetching.
			res.setResourceName(URLEncoder.encode(resourceName, StandardCharsets.UTF_8.name()));
		} catch (UnsupportedEncodingException ex) {
			LOGGER.error(null, ex);
		}
		res.setContentType("application/pdf");
		res.setLoocupSession(sessionManager.getLoocupSession());
		return res;
	}

	@Override
	public boolean libraryExists(String libraryName) {
		// Reports the PDF library as existing even though the wrapped handler knows nothing of it,
		// so JSF accepts requests that carry ln=pdfResource.
		return super.libraryExists(libraryName) || PDF_LIBRARY_NAME.equals(libraryName);
	}

	@Override
	public ResourceHandler getWrapped() {
		return wrapped;
	}
}
