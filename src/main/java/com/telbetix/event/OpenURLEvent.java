package com.telbetix.event;

import javax.enterprise.event.Observes;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.primefaces.context.RequestContext;

/**
 * An address the browser opens in a new window (LINK), with the window's features.
 */
public class OpenURLEvent {

	public enum OpenType {
		LINK
	}

	private OpenType type = OpenType.LINK;

	private String url;

	/**
	 * Empty rather than null, so by default window.open gets an empty features string.
	 */
	private String specs = "";

	public OpenType getType() {
		return type;
	}

	public void setType(OpenType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	/** Opens the events' addresses: a window.open in the answer of the request. */
	public static class Opener {

		public void onOpenURL(@Observes OpenURLEvent event) {
			// Outside a faces request there is no answer to carry the script, and with no address
			// nothing is opened.
			if (FacesContext.getCurrentInstance() != null && event.getUrl() != null) {
				// Both strings are escaped for JavaScript, so a quote in them cannot end the
				// literal early.
				RequestContext.getCurrentInstance().execute("window.open('" + StringEscapeUtils.escapeJavaScript(event.getUrl()) + "', '_blank', '"
						+ StringEscapeUtils.escapeJavaScript(event.getSpecs()) + "');");
			}
		}
	}
}
