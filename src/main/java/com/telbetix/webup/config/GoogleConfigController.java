/*
 * View-scoped, named JSF bean that exposes the settings of an injected GoogleServicesConfiguration
 * as getter and setter pairs, each forwarding straight to the configuration object. Form values
 * land in that object through the setters but are persisted only when saveConfig calls store,
 * which then reports success to the page.
 */
package com.telbetix.webup.config;

import com.telbetix.config.GoogleServicesConfiguration;

import java.io.Serializable;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@ViewScoped
public class GoogleConfigController implements Serializable {

  private static final long serialVersionUID = 1L;

  @Inject
  private GoogleServicesConfiguration googleServicesConfiguration;

  /**
   * Stores the settings first and then queues the info message, so the message is added only if
   * store returns without throwing.
   */
  public void saveConfig() {
    googleServicesConfiguration.store();

    FacesMessage msg = new FacesMessage();

    msg.setSeverity(FacesMessage.SEVERITY_INFO);

    msg.setSummary("Success");

    msg.setDetail("Config successfully saved.");

    // The message is attached to the client id configMsg, where a message component on the page
    // targeting that id can display it.
    FacesContext.getCurrentInstance().addMessage("configMsg", msg);
  }

  public String getSheetAppscriptDownloadBaseUrl() {
    return googleServicesConfiguration.getSheetAppscriptDownloadBaseUrl();
  }

  public String getGoogleAppsOauthProxy() {
    return googleServicesConfiguration.getGoogleAppsOauthProxy();
  }

  public String getGoogleAppsOauthCallbackUrl() {
    return googleServicesConfiguration.getGoogleAppsOauthCallbackUrl();
  }

  public String getGoogleAppsOauthFallbackUrl() {
    return googleServicesConfiguration.getGoogleAppsOauthFallbackUrl();
  }

  public void setSheetAppscriptDownloadBaseUrl(String v) {
    googleServicesConfiguration.setSheetAppscriptDownloadBaseUrl(v);
  }

  public void setGoogleAppsOauthProxy(String v) {
    googleServicesConfiguration.setGoogleAppsOauthProxy(v);
  }

  public void setGoogleAppsOauthCallbackUrl(String v) {
    googleServicesConfiguration.setGoogleAppsOauthCallbackUrl(v);
  }

  public void setGoogleAppsOauthFallbackUrl(String v) {
    googleServicesConfiguration.setGoogleAppsOauthFallbackUrl(v);
  }

}
