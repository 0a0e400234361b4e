/*
 * Backs the login page. It builds an ordered list and a hidden list of visible login modules from
 * semicolon-separated names sent by the client. It lets the client select, hide and show modules
 * by name, and it handles login and password-change requests. Each action reads its input from the
 * request parameter map, not from bound properties. setModulesOrder must run before hideModule or
 * showModule, because only it assigns the two lists. Login lookups go through LoginManager, which
 * also supplies the cached modules the lists are built from.
 */
package com.telbetix.login;

import com.telbetix.user.ChangePasswordManager;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.LoginModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.context.RequestContext;

@ViewScoped
@Named
public class LoginController_01 implements Serializable {

  private static final long serialVersionUID = 1L;

  @Inject
  private LoginManager loginManager;

  @Inject
  private SessionManager sessionManager;

  @Inject
  private ChangePasswordManager changePasswordManager;

  /**
   * Module whose form is shown. After each list change it is reset to the first ordered module, or
   * null when none are left.
   */
  private LoginModule moduleSelected;

  private List<LoginModule> modulesOrdered;

  private List<LoginModule> modulesHidden;

  /**
   * Selects the ordered module whose name equals the moduleId parameter exactly, with case
   * counted. A blank id, an empty list or a name with no match leaves the current selection
   * unchanged.
   */
  public void setModuleSelected() {
    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();
    String moduleId = parameters.get("moduleId");
    if (StringUtils.isBlank(moduleId)) {
      return;
    }

    if (modulesOrdered == null || modulesOrdered.isEmpty()) {
      return;
    }

    for (LoginModule l : modulesOrdered) {
      if (l.getName().equals(moduleId)) {
        moduleSelected = l;
        break;
      }
    }

  }

  public LoginModule getModuleSelected() {
    return moduleSelected;
  }

  public List<LoginModule> getModulesOrdered() {
    return modulesOrdered;
  }

  public List<LoginModule> getModulesHidden() {
    return modulesHidden;
  }

  public void hideModule() {
    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();
    String moduleId = parameters.get("moduleId");
    if (StringUtils.isBlank(moduleId)) {
      return;
    }

    // The loop breaks right after removing, because continuing to iterate a list changed inside a
    // for-each would throw ConcurrentModificationException. Only the first module with that name
    // is moved.
    for (LoginModule m : modulesOrdered) {
      if (m.getName().equals(moduleId)) {
        modulesHidden.add(m);
        modulesOrdered.remove(m);
        break;
      }
    }
    moduleSelected = null;
    if (!modulesOrdered.isEmpty()) {
      moduleSelected = modulesOrdered.get(0);
    }
    // Makes the client run initialize again once the component manager signals it is ready, so the
    // rearranged modules are redrawn.
    RequestContext.getCurrentInstance()
        .execute("document.addEventListener('kup-manager-ready', initialize);");
  }

  public void showModule() {
    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();
    String moduleId = parameters.get("moduleId");
    if (StringUtils.isBlank(moduleId)) {
      return;
    }
    // This mirrors hideModule. The module is appended at the end of the ordered list, not put back
    // at its former position.
    for (LoginModule m : modulesHidden) {
      if (m.getName().equals(moduleId)) {
        modulesOrdered.add(m);
        modulesHidden.remove(m);
        break;
      }
    }
    moduleSelected = null;
    if (!modulesOrdered.isEmpty()) {
      moduleSelected = modulesOrdered.get(0);
    }
    RequestContext.getCurrentInstance()
        .execute("document.addEventListener('kup-manager-ready', initialize);");

  }

  /**
   * Missing parameters become empty strings. With both empty, every visible module ends up ordered
   * in LoginManager's order and none are hidden.
   */
  public void setModulesOrder() {
    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();
    String _modulesOrdered = parameters.get("modulesOrder");
    String _modulesHidden = parameters.get("modulesHidden");

    if (_modulesOrdered == null)
      _modulesOrdered = "";
    if (_modulesHidden == null)
      _modulesHidden = "";
    calculateLoginModules(_modulesOrdered, _modulesHidden);
    moduleSelected = null;
    if (!modulesOrdered.isEmpty()) {
      moduleSelected = modulesOrdered.get(0);
    }
    RequestContext.getCurrentInstance()
        .execute("document.addEventListener('kup-manager-ready', initialize);");
  }

  /**
   * Mappa la pagina della form di login in base al tipo di modulo
   */
  public String getFormPage(LoginModule module) {
    // Returns the view name for the module's login form. Types with no form of their own fall
    // through to the same outcome as the default case.
    switch (module.getType()) {
      case DIRECT:
        return "loginDirect";
      case FUN:
        return "todo";
      case GOOGLE:
        return "loginGoogle";
      case ROLESFUN:
        return "todo";
      case USRPRF:
        return "loginUserProfile";
      default:
        return "todo";
    }
  }

  public String getLoginColor(LoginModule module) {
    return module.getTypeColor(true);
  }

  /**
   * Names listed in modulesOrder are taken first, then names in modulesHidden, and leftover
   * visible modules are appended to the ordered list. Example: visible A, B, C, D with order "C;A"
   * and hidden "B" give ordered [C, A, D] and hidden [B]. Names that are unknown, repeated, or
   * already claimed by the order string are skipped, because each match is removed from list.
   * Matching is exact and case-sensitive.
   */
  private void calculateLoginModules(String modulesOrder, String modulesHidden) {
    // Lì prendo solo quelli visibili
    List<LoginModule> list = getLoginManager().calculatedLoginModules().stream()
        .filter(l -> l.isVisible()).collect(Collectors.toList());
    List<LoginModule> orderedList = new ArrayList<>();
    if (!StringUtils.isBlank(modulesOrder)) {
      String[] mo = modulesOrder.split(";");
      for (String m : mo) {
        for (LoginModule lm : list) {
          if (lm.getName().equals(m)) {
            orderedList.add(lm);
            list.remove(lm);
            break;
          }
        }
      }
    }
    List<LoginModule> hiddenList = new ArrayList<>();
    if (!StringUtils.isBlank(modulesHidden)) {
      String[] mo = modulesHidden.split(";");
      for (String m : mo) {
        for (LoginModule lm : list) {
          if (lm.getName().equals(m)) {
            hiddenList.add(lm);
            list.remove(lm);
            break;
          }
        }
      }
    }
    // Modules not named in either string stay visible rather than hidden, so new modules appear at
    // the end.
    orderedList.addAll(list);
    modulesOrdered = orderedList;
    this.modulesHidden = hiddenList;

  }

  public boolean hasOtherOptions(LoginModule lm) {
    return lm.isWebMobSwitchEnabled();
  }

  /**
   * Only parameters that are present overwrite module state, so fields the form does not send keep
   * their earlier values. "mobile" goes to the session, not the module. Boolean.valueOf gives true
   * only for "true" in any case, so any other value means false.
   */
  private void setLoginParameters(Map<String, String> parameters, LoginModule lm) {

    if (parameters.get("provider") != null) {
      lm.setProvider(parameters.get("provider"));
    }

    if (parameters.get("system") != null) {
      lm.setSystem(parameters.get("system"));
    }

    if (parameters.get("user") != null) {
      lm.setUser(parameters.get("user"));
    }

    if (parameters.get("password") != null) {
      lm.setPassword(parameters.get("password"));
    }

    if (parameters.get("env") != null) {
      lm.setEnvironment(parameters.get("env"));
    }

    if (parameters.get("mobile") != null) {
      getSessionManager().setSwitchViewMode(Boolean.valueOf(parameters.get("mobile")));
    }

    if (parameters.get("connected") != null) {
      lm.setPersistentLogin(Boolean.valueOf(parameters.get("connected")));
    }
  }

  /**
   * Needs the moduleName parameter. When it is missing or names no module, the client spinner is
   * hidden and nothing else happens.
   */
  public void doLogin() throws Exception {

    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();

    if (parameters.get("moduleName") == null) {
      RequestContext.getCurrentInstance().execute("hideSpinner();");
      return;
    }

    LoginModule lm = getLoginManager().getLoginModule(parameters.get("moduleName"));

    if (lm == null) {
      RequestContext.getCurrentInstance().execute("hideSpinner();");
      return;
    }

    setLoginParameters(parameters, lm);
    lm.login();

    // The growl is refreshed so the messages added during login are shown.
    RequestContext.getCurrentInstance().update("growlMessage");

    // The spinner is hidden only when login failed to authenticate; on success it is left running.
    if (!lm.getSessionManager().isAuthenticated()) {
      RequestContext.getCurrentInstance().execute("hideSpinner();");
    }

  }

  public void confirmChangePassword() throws Exception {
    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();

    if (parameters.get("moduleName") == null) {
      return;
    }

    LoginModule lm = getLoginManager().getLoginModule(parameters.get("moduleName"));

    if (lm == null) {
      return;
    }

    changePasswordManager.setUsername(parameters.get("user"));
    changePasswordManager.setOldPassword(parameters.get("oldpassword"));
    changePasswordManager.setNewPassword(parameters.get("newpassword"));
    changePasswordManager.setNewPassword2(parameters.get("newpassword2"));
    // The module is updated only when the change succeeds. It then stores the new password so a
    // later login uses it, and the expired flag no longer holds it on the change form.
    if (changePasswordManager.changePassword2()) {
      lm.setPasswordExpiredModule(false);
      lm.setPassword(parameters.get("newpassword"));
    }

    RequestContext.getCurrentInstance().update("growlMessage");

  }

  /**
   * Clears the expired-password flag without changing the password.
   */
  public void abortChangePassword() throws Exception {

    Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
        .getRequestParameterMap();

    if (parameters.get("moduleName") == null) {
      return;
    }

    LoginModule lm = getLoginManager().getLoginModule(parameters.get("moduleName"));

    if (lm == null) {
      return;
    }
    lm.setPasswordExpiredModule(false);
  }

  public LoginManager getLoginManager() {
    return loginManager;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

}
