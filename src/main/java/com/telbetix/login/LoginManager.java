/*
 * Holds the login modules for one view and serves them to the login controller. The module list is
 * built lazily once, through LoginUtils, from injected configuration beans and the var, sfunction
 * and fun request parameters. After that, lookups and filtering run against the cached list. On
 * creation it first tries a persistent login. It also runs connection tests on a chosen module and
 * reports the outcome as a faces message.
 */
package com.telbetix.login;

import com.telbetix.annotation.ConnectionError;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.user.loginModules.LoginType;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.servlets.listeners.PersistentLoginManager;

import java.io.Serializable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@ViewScoped
public class LoginManager implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(LoginManager.class);

  /**
   * Lazily filled cache. The request parameters are read only on the first call, so later requests
   * in the same view reuse the first list.
   */
  private List<LoginModule> loginModules;

  @Inject
  private SessionManager sessionManager;

  @Inject
  private WebUPConfig webUPConfig;

  private String moduleName;

  /**
   * Questo campo è usato per mantenere il modulo attualmente testato
   */
  private LoginModule moduleInTest;

  @Inject
  private PersistentLoginManager persistentLoginManager;

  @Inject
  private BasicLoginManager basicLoginManager;

  @Inject
  private LoginUtils loginUtils;

  /**
   * Index of the selected tab, starting at the first tab.
   */
  private int activeTab;

  public LoginManager() {
    super();
    activeTab = 0;
  }

  @PostConstruct
  public void init() {
    try {
      persistentLoginManager.doLogin();
    } catch (Exception ex) {
      LOGGER.error(null, ex);
    }
  }

  /**
   * With a module name set, the result holds only that module under an exact-name match, and the
   * name is put in flash scope so it survives into the next request. The flag is set on the cached
   * instances themselves, so it persists across later calls.
   */
  public List<LoginModule> calculatedLoginModules() {
    List<LoginModule> modules = getLoginModules();

    if (getModuleName() != null && !getModuleName().isEmpty()) {
      modules = modules.stream().filter(l -> l.getName().equals(getModuleName()))
          .collect(Collectors.toList());
      modules.forEach(m -> m.setModuleNameDeclaredInRequest(true));
      FacesContext.getCurrentInstance().getExternalContext().getFlash().put("*RequestModule",
          getModuleName());
    }
    return modules;
  }

  /**
   * Matches names ignoring case, unlike the exact matching elsewhere. Returns null when nothing
   * matches, and if several names match it returns whichever findAny yields.
   */
  public LoginModule getLoginModule(String name) {
    LOGGER.debug("getLoginModule of {}", name);
    LoginModule lm = null;
    try {
      lm = getLoginModules().stream().filter(m -> m.getName().equalsIgnoreCase(name)).findAny()
          .get();
    } catch (NoSuchElementException e) {
      LOGGER.error("Login module with name " + name + " not found!!!");
    }
    return lm;
  }

  public List<LoginModule> getLoginModules() {
    if (loginModules == null) {
      HttpServletRequest req = ((HttpServletRequest) FacesContext.getCurrentInstance()
          .getExternalContext().getRequest());
      loginModules = loginUtils.getLoginModules(getBasicLoginManager(), getSessionManager(),
          getWebUPConfig(), persistentLoginManager, req.getParameter("var"),
          req.getParameter("sfunction"), connectionErrorEvent, req.getParameter("fun"));
    }
    return loginModules;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  public void setSessionManager(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  public WebUPConfig getWebUPConfig() {
    return webUPConfig;
  }

  public void setWebUPConfig(WebUPConfig webUPConfig) {
    this.webUPConfig = webUPConfig;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  /**
   * CDI event handed to LoginUtils so modules can report connection errors.
   */
  @Inject
  @ConnectionError
  Event<LoginModule> connectionErrorEvent;

  /**
   * DIRECT and GOOGLE modules are tested at once. Other types first open a credentials dialog, so
   * moduleInTest must stay set for executeTest to use later.
   */
  public void testLogin(LoginModule lm) {
    setModuleInTest(lm);
    if (LoginType.DIRECT.equals(getModuleInTest().getType())
        || LoginType.GOOGLE.equals(getModuleInTest().getType())) {
      executeTest();
    } else {
      // apro un dialog!
      RequestContext.getCurrentInstance().execute("PF('loginTestCredentialsDlg').show()");
    }
  }

  /**
   * Success is judged from the request's faces messages, including messages added before this
   * call. Failure means there are messages and the highest severity is not INFO. With no messages
   * at all, the maximum severity is null, but the empty list makes the test report success. A
   * single WARN message yields "Test KO".
   */
  public void executeTest() {
    getModuleInTest().setSessionManager(getSessionManager());
    getModuleInTest().setWebUPConfig(getWebUPConfig());

    getModuleInTest().loginTest();

    if (FacesMessage.SEVERITY_INFO != FacesContext.getCurrentInstance().getMaximumSeverity()
        && !FacesContext.getCurrentInstance().getMessageList().isEmpty()) {
      FacesContext.getCurrentInstance().addMessage("msg",
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Test KO", "Test failure"));
    } else {
      FacesContext.getCurrentInstance().addMessage("msg", new FacesMessage(
          FacesMessage.SEVERITY_INFO, "Test connection success", "Test executed succesfully"));
    }

    RequestContext.getCurrentInstance().update("messaggesForm");
  }

  public LoginModule getModuleInTest() {
    return moduleInTest;
  }

  public void setModuleInTest(LoginModule moduleInTest) {
    this.moduleInTest = moduleInTest;
  }

  public int getActiveTab() {
    return activeTab;
  }

  public void setActiveTab(int activeTab) {
    this.activeTab = activeTab;
  }

  public BasicLoginManager getBasicLoginManager() {
    return basicLoginManager;
  }

}
