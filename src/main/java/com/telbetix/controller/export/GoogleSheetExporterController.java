/*
 * Prepares the export of a Matrix component to a Google Sheet through an external Apps Script
 * page. openScriptLoginVerifierPage stores the component in the session-scoped
 * ComponentSessionManager under a random key. It then fires an OpenURLEvent for the script URL,
 * whose callback points back to googleSheetDownloader.jsf with that key. When the callback page
 * calls createPayload(), the key is read from the request and the component is taken out of the
 * session map. Its JSON is then handed to the client as a PrimeFaces callback parameter.
 */
package com.telbetix.controller.export;

import com.telbetix.config.GoogleServicesConfiguration;
import com.telbetix.event.OpenURLEvent;
import com.telbetix.ketchup.comp.matrix.MatrixToJson;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.matrix.Matrix;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.primefaces.context.RequestContext;

@RequestScoped
@Named
public class GoogleSheetExporterController implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Inject
	private MatrixToJson matrixToJsonConverter;
	
	@Inject
	private ComponentSessionManager componentSessionManager;
	
	@Inject
	private Event<OpenURLEvent> openEvent;

	@Inject
	private GoogleServicesConfiguration googleServicesConfiguration;
	
	
	protected ComponentSessionManager getComponentSessionManager() {
		return componentSessionManager;
	}
	
	public MatrixToJson getMatrixToJsonConverter() {
		return matrixToJsonConverter;
	}
	
	public String createPayload(BasicTelbetixUIComponent comp) throws Exception {
		return null;
	}
	
	/**
	 * Reads the sessionKey request parameter and throws for a missing key, an unknown key or a
	 * component that is not a Matrix. The JSON goes back as the "componentPayload" callback
	 * parameter, not as a return value.
	 */
	public void createPayload() throws Exception {
		HttpServletRequest att = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		String componentKey = att.getParameter("sessionKey");
		if (StringUtils.isEmpty(componentKey)) 
			throw new Exception("sessionKey parameter not set");
		// getComponent removes the entry, so each key yields one payload; a second request with
		// the same key throws "not found".
		BasicTelbetixUIComponent comp = getComponentSessionManager().getComponent(componentKey);
		if (comp == null)
			throw new Exception("Component not found in session for key " + componentKey);
		if (!(comp instanceof Matrix))
			throw new Exception("Only Matrix component is  allowed");
		RequestContext reqCtx = RequestContext.getCurrentInstance();
		reqCtx.addCallbackParam("componentPayload", getMatrixToJsonConverter().getJson((Matrix)comp));
	}
	
	public String getScriptBaseUrl() {
		return getGoogleServicesConfiguration().getSheetAppscriptDownloadBaseUrl();
	}
	
	public String getLoginCallbackpage(BasicTelbetixUIComponent comp, String sessionKey) throws Exception {
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		String url = request.getRequestURL().toString();
		// Cutting the request URI off the full request URL leaves scheme, host and port; the
		// context path is then appended to form the application root.
		String baseURL = url.substring(0, url.length() - request.getRequestURI().length()) + request.getContextPath();
		// Both keys are UTF-8 URL-encoded so they survive as query values.
		return baseURL + "/toolbar/web/googleSheetDownloader.jsf?componentKey=" + URLEncoder.encode(comp.getKey(), StandardCharsets.UTF_8.name()) + "&sessionKey="+ URLEncoder.encode(sessionKey, StandardCharsets.UTF_8.name());
	}
	
	public String getScriptLoginVerifierPage(BasicTelbetixUIComponent comp, String sessionKey) throws Exception {		
		// The whole callback URL is encoded again, so its own "?" and "&" stay inside the single
		// callback parameter of the script URL.
		return getScriptBaseUrl() + "?returnType=callback&callback=" + URLEncoder.encode(getLoginCallbackpage(comp, sessionKey), StandardCharsets.UTF_8.name());
	}
	
	public void openScriptLoginVerifierPage(BasicTelbetixUIComponent comp) throws Exception {
		// The component must be stored before the URL is built, because the URL carries the key
		// that createPayload later resolves.
		String sessionKey = getComponentSessionManager().putComponent(comp);
		OpenURLEvent event = new OpenURLEvent();
		event.setType(OpenURLEvent.OpenType.LINK);
		event.setUrl(getScriptLoginVerifierPage(comp, sessionKey));
		event.setSpecs("toolbar=0,location=0,menubar=0");
		openEvent.fire(event);
	}

	public GoogleServicesConfiguration getGoogleServicesConfiguration() {
		return googleServicesConfiguration;
	}
	
	public boolean isExportEnabled(BasicTelbetixUIComponent comp) {
		// Export needs both the component's own flag and a non-empty script base URL;
		// StringUtils.isEmpty treats null and "" alike.
		return comp.showExportToGSheet() && !StringUtils.isEmpty(getScriptBaseUrl());
	}

	@SessionScoped
	public static class ComponentSessionManager implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Created lazily by getComponentMap; keys are random UUID strings, so entries for
		 * different components do not collide.
		 */
		private HashMap<String, BasicTelbetixUIComponent> componentMap;
		
		public String putComponent(BasicTelbetixUIComponent component) {
			String key = UUID.randomUUID().toString();
			getComponentMap().put(key, component);
			return key;
		}
		
		public BasicTelbetixUIComponent getComponent(String key) {
			return getComponentMap().remove(key);
		}
				
		public HashMap<String, BasicTelbetixUIComponent> getComponentMap() {
			if (componentMap == null) {
				componentMap = new HashMap<>();
			}
			return componentMap;
		}
	}
}
