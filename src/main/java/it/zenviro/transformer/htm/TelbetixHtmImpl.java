/*
 * Holds a text answer built by fromXml from a root element: a flag for a whole document and the
 * element's text. The request and the raw XML are set later through setters.
 */
package it.zenviro.transformer.htm;

import com.telbetix.service.GatewayFunRequest;

import org.w3c.dom.Element;

public class TelbetixHtmImpl implements TelbetixHtm {

	private static final long serialVersionUID = 1L;

	private boolean document;

	private String data;

	private GatewayFunRequest gatewayFunRequest;

	private String debugInfo;

	public static TelbetixHtmImpl fromXml(Element root) {
		TelbetixHtmImpl htm = new TelbetixHtmImpl();
		// Only "yes", in any letter case, marks a whole document; a missing Document attribute
		// gives false.
		htm.setDocument("yes".equalsIgnoreCase(root.getAttribute("Document")));
		// The text is kept only when the root element is named Htm; any other root leaves data
		// null.
		htm.setData("Htm".equals(root.getNodeName()) ? root.getTextContent() : null);
		return htm;
	}

	@Override
	public void setDocument(boolean document) {
		this.document = document;
	}

	@Override
	public boolean isDocument() {
		return document;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public GatewayFunRequest getGatewayFunRequest() {
		return gatewayFunRequest;
	}

	@Override
	public void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest) {
		this.gatewayFunRequest = gatewayFunRequest;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
}
