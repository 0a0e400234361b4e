/*
 * View-scoped named bean that holds only an environment string, which LoginManager passes to
 * LoginUtils when it builds the login modules.
 */
package com.telbetix.login;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

@Named
@ViewScoped
public class BasicLoginManager implements Serializable {

  private static final long serialVersionUID = 1L;

  private String envFromUrl;

  public BasicLoginManager() {
    super();
  }
  

  public String getEnvFromUrl() {
    return envFromUrl;
  }

  public void setEnvFromUrl(String envFromUrl) {
    this.envFromUrl = envFromUrl;
  }

}
