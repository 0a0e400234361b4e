/*
 * Resolves object images as JSF resources. createResource gives an ImageResource for the library
 * "telbetixIcons" whose name is the object's "T;P;K". That resource asks ImageProvider for the
 * image only when its content type or stream is first needed, and keeps the answer. getRequestPath
 * writes the name into o, and createResource reads it back from there when the browser asks for
 * that path.
 */
package com.telbetix.util;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.resources.ExtendedResource;
import it.zenviro.resources.ExtendedResourceType;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;
import javax.faces.context.FacesContext;

/**
 * Serves the images of objects, the resources of the library "telbetixIcons" named by an object
 * ("T;P;K"), as ImageProvider finds them; hands every other library to the wrapped handler. The
 * object goes in the request's parameter o (the path of a URL can't hold ";"):
 * /javax.faces.resource/object.jsf?ln=telbetixIcons&amp;o=T;P;K.
 */
public class ImageResourceHandler extends ResourceHandlerWrapper {

	static final String LIBRARY = "telbetixIcons";

	static final String REQUESTED = "object";

	private final ResourceHandler wrapped;

	public ImageResourceHandler(ResourceHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public Resource createResource(String resourceName, String libraryName) {
		return createResource(resourceName, libraryName, null);
	}

	@Override
	public Resource createResource(String resourceName, String libraryName, String contentType) {
		// The wrapped handler's two-argument createResource serves every other library.
		if (!LIBRARY.equals(libraryName)) {
			return getWrapped().createResource(resourceName, libraryName);
		}
		ImageResource resource = new ImageResource();
		resource.setLibraryName(libraryName);
		// A request for "object" carries the real name in parameter o; any other name is used as
		// it is.
		resource.setResourceName(REQUESTED.equals(resourceName)
				? FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("o") : resourceName);
		return resource;
	}

	@Override
	public boolean libraryExists(String libraryName) {
		// JSF asks whether the library exists before serving from it, so "telbetixIcons" is always
		// reported as present.
		return super.libraryExists(libraryName) || LIBRARY.equals(libraryName);
	}

	@Override
	public ResourceHandler getWrapped() {
		return wrapped;
	}

	/** The image of an object: a URL's content, or a file of the provider. */
	static class ImageResource extends Resource {

		private ExtendedResource found;

		private static ImageProvider provider() {
			return CDIServiceLocator.createInstance(ImageProvider.class);
		}

		/**
		 * The provider is asked only while nothing is kept: a null answer is asked again on the
		 * next call.
		 */
		private ExtendedResource found() {
			if (found == null) {
				TelbetixObject o = new TelbetixObject(getResourceName());
				found = provider().getResource(o.getTipo(), o.getParametro(), o.getCodice());
				// The content type comes from the found resource, so getContentType must call
				// found() before reading it.
				setContentType(found == null ? null : found.getContentType());
			}
			return found;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			ExtendedResource r = found();
			if (r == null) {
				return null;
			}
			// A URL resource is read from the URL itself; any other resource names a provider
			// file, read through the gateway.
			if (r.getType() == ExtendedResourceType.URL) {
				return ((URL) r.getResource()).openStream();
			}
			try {
				return provider().getTelbetixServiceGateway().getStream(r.getResource().toString());
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}

		@Override
		public String getContentType() {
			found();
			return super.getContentType();
		}

		@Override
		public Map<String, String> getResponseHeaders() {
			// No headers are added, and userAgentNeedsUpdate returns true, so the image is served
			// again on each request.
			return new HashMap<>();
		}

		@Override
		public String getRequestPath() {
			try {
				// For the name "A;B;C" the path ends with "&o=A%3BB%3BC", and createResource gets
				// "A;B;C" back from o.
				return FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath() + "/javax.faces.resource/" + REQUESTED
						+ ".jsf?ln=" + LIBRARY + "&o=" + URLEncoder.encode(getResourceName(), StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public URL getURL() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean userAgentNeedsUpdate(FacesContext context) {
			return true;
		}
	}
}
