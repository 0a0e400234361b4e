/*
 * Takes login parameters from an external link through its setters and, in login(), either signs
 * the user in through the named login module or, when that module is already logged, refreshes the
 * session state and redirects. login() first asks LoginManager for the LoginModule named by
 * moduleName and lets LoginUtils.setModuleParams load it from this bean; a refusal ends the
 * session. A session held by another login is dropped and the same URL requested again, so the
 * login restarts in a fresh session. Otherwise the module type picks the concrete loginExternal.
 * For an existing login, SessionManager receives the link values and LoginUtils.checkLogin decides
 * between an ExitEvent carrying the errors and a redirect.
 */
package com.telbetix.user;

import com.telbetix.gui.ExitEvent;
import com.telbetix.login.LoginManager;
import com.telbetix.login.LoginUtils;
import com.telbetix.user.loginModules.DirectLogin;
import com.telbetix.user.loginModules.FunLogin;
import com.telbetix.user.loginModules.GoogleLogin;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.user.loginModules.RolesFunLogin;
import com.telbetix.user.loginModules.UserProfileLogin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

@Named
@RequestScoped
public class ExternalLoginManager {

    @Inject
    private SessionManager sessionManager;

    @Inject
    private LoginManager loginManager;

    @Inject
    private Event<ExitEvent> exitEvent;

    /*
     * variabile per la gestione dei parametri esterni
     */
    private String moduleName;
    /**
     * Apart from moduleName, fun, sfunction, embedded and var, login() never reads these fields
     * itself; they reach the login module only through the whole bean handed to
     * LoginUtils.setModuleParams.
     */
    private String time;
    private String user;
    private String hash;
    private String callBack;
    private String param;
    private String system;
    private String env;
    private String envFromUrl;
    private String telbetixProvider;
    private String sfunction;
    private String var;
    private String fun;
    private boolean embedded;

    Event<ExitEvent> getExitEvent() {
        return this.exitEvent;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getTelbetixProvider() {
        return telbetixProvider;
    }

    public void setTelbetixProvider(String telbetixProvider) {
        this.telbetixProvider = telbetixProvider;
    }

    public void login() throws IOException {
        LoginModule loginModule = getLoginManager().getLoginModule(getModuleName());
        // When the module rejects the parameters, the whole session is invalidated and this method
        // neither logs in nor redirects.
        if (!LoginUtils.setModuleParams(loginModule, this)) {
            SessionManager.invalidateSession();
            return;
        }
        // The link names its module: the logout goes back to it, as to a module the login page was asked for.
        loginModule.setModuleNameDeclaredInRequest(true);
        boolean doLogin = !sessionManager.isAlreadyLogged(getModuleName());
        if (doLogin) {
            // A user is logged but not for this module: the session is dropped and the browser is
            // sent back to the same URL with its query string, so the request repeats in a new
            // session where no user is logged.
            if (null != sessionManager.getLoggedUser()) {
                HttpServletRequest hreq = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
                FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
                FacesContext.getCurrentInstance().getExternalContext().redirect(hreq.getRequestURL().toString() + "?" + hreq.getQueryString());
                return;
            }
            // Each type casts the module to its own class and calls that class's loginExternal; an
            // unknown type returns without logging in or redirecting.
            switch (loginModule.getType()) {
                case DIRECT: {
                    ((DirectLogin) loginModule).loginExternal();
                    break;
                }
                case FUN: {
                    ((FunLogin) loginModule).loginExternal();
                    break;
                }
                case ROLESFUN: {
                    ((RolesFunLogin) loginModule).loginExternal();
                    break;
                }
                case USRPRF: {
                    ((UserProfileLogin) loginModule).loginExternal();
                    break;
                }
                case GOOGLE: {
                    ((GoogleLogin) loginModule).loginExternal();
                    break;
                }
                default: {
                    return;
                }
            }
        } else {
            // fun is copied only for modules that clear the function; sfunction, embedded and var
            // are copied every time.
            if (loginModule.isClearSFunction()) {
                getSessionManager().setFun(fun);
            }
            getSessionManager().setSfunction(sfunction);
            getSessionManager().setEmbedded(embedded);
            // A null or empty var is stored as "", anything else trimmed, e.g. "  A=1 " becomes
            // "A=1".
            getSessionManager().setExternalVariables(!"".equals(getVar()) && null != getVar() ? getVar().trim() : "");

            // The parameter map is copied into a new HashMap so the session doesn't keep the
            // request's own map; the String[] values are shared, not copied.
            Map<String, String[]> requestParms = new HashMap<>();
            requestParms.putAll(((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest())
                    .getParameterMap());
            this.sessionManager.setRequestParms(requestParms);

            List<String> errorList = LoginUtils.checkLogin(loginModule);
            if (errorList != null && !errorList.isEmpty()) {
                // Errors are joined with commas in list order, e.g. ["E1","E2"] gives "E1,E2"; a
                // null or empty list goes to the redirect instead.
                String errors = null;
                for (String error : errorList) {
                    errors = (errors == null ? error : errors + "," + error);
                }
                // The errors are stored in SessionManager before the ExitEvent fires, so they are
                // already set when observers run.
                getSessionManager().setErrors(errors);
                getExitEvent().fire(new ExitEvent());
            } else {
                getSessionManager().doRedirect();
            }
        }
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    public String getSfunction() {
        return sfunction;
    }

    public void setSfunction(String sfunction) {
        this.sfunction = sfunction;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getEnvFromUrl() {
        return envFromUrl;
    }

    public void setEnvFromUrl(String envFromUrl) {
        this.envFromUrl = envFromUrl;
    }

}
