/*
 * Gates the developer tools (debug toggle, terminal dialog, test mode) behind the dev mode
 * password from WebUPConfig. Each handle...Request method checks askForPassword: while a password
 * is configured and this session hasn't passed it, the PrimeFaces "pwdDlg" dialog opens instead of
 * the tool. The submit handlers compare the entered password with the configured one. A match
 * keeps authenticated set for the rest of the session, turns on dev mode in SessionManager and
 * hides the dialog; a mismatch adds an error message. After a match the tool isn't opened by
 * itself, so the user asks for it again.
 */
package com.telbetix.user;

import com.telbetix.annotation.Current;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.webui.WebUpController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.gui.Webup;
import it.zenviro.data.IdentifiableComponent;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Named
@SessionScoped
public class PasswordManager implements Serializable {

    /**
     * Client-side widget calls run through RequestContext.execute to open and close the password
     * dialog.
     */
    private static final String DLG_SHOW = "PF('pwdDlg').show();";

    private static final String DLG_HIDE = "PF('pwdDlg').hide();";

    private static final long serialVersionUID = 1L;

    @Inject
    private LanguagesManager lm;

    @Inject
    private SessionManager sessionManager;

    @Inject
    @ViewUpdate
    private Event<IdentifiableComponent> viewUpdateEvent;

    @Current
    @Inject
    private Instance<Webup> webupInstance;

    @Inject
    private WebUPConfig webUPConfig;

    @Inject
    private WebUpController webUpController;

    private boolean authenticated;

    private String securityPassword;

    public boolean askForPassword() {
        // With no password configured, null or empty, the tools open at once without the dialog.
        return authenticated == false && this.getWebUPConfig().getDevModePassword() != null && !this.getWebUPConfig().getDevModePassword().isEmpty();
    }

    public String getSecurityPassword() {
        return securityPassword;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    Event<IdentifiableComponent> getViewUpdateEvent() {
        return viewUpdateEvent;
    }

    /**
     * Each call resolves the current Webup anew through the Instance.
     */
    Webup getWebup() {
        return webupInstance.get();
    }

    WebUPConfig getWebUPConfig() {
        return webUPConfig;
    }

    public void handleDebugRequest() {
        if (askForPassword()) {
            RequestContext.getCurrentInstance().execute(DLG_SHOW);
        } else {
            webUpController.toggleDebug();
        }
    }

    /**
     * Variant for the login page: errors go to the "pwdMsg" component and no view update is fired.
     */
    public void handleLoginPasswordSubmit() {
        // Plain equals, so the match is exact and case-sensitive; securityPassword must have been
        // set from the form first.
        if (securityPassword.equals(this.getWebUPConfig().getDevModePassword())) {
            authenticated = true;
            this.getSessionManager().setDevModeEnabled(true);
            RequestContext.getCurrentInstance().execute(DLG_HIDE);
        } else {
            FacesContext.getCurrentInstance().addMessage("pwdMsg", new FacesMessage(FacesMessage.SEVERITY_ERROR, this.lm.getString("MSG.002",
                    "Errore"), this.lm.getString("DLP.0241", "Password non valida")));
        }
    }

    public void handlePasswordSubmit() {
        if (securityPassword.equals(this.getWebUPConfig().getDevModePassword())) {
            authenticated = true;
            this.getSessionManager().setDevModeEnabled(true);
            // Fires a view update for the current Webup so the page redraws with dev mode on.
            this.getViewUpdateEvent().fire(this.getWebup());// FORCE UPDATE!
            RequestContext.getCurrentInstance().execute(DLG_HIDE);
        } else {
            // Errors for this variant go to the "msg" component.
            FacesContext.getCurrentInstance().addMessage("msg", new FacesMessage(FacesMessage.SEVERITY_ERROR, this.lm.getString("MSG.002",
                    "Errore"), this.lm.getString("DLP.0241", "Password non valida")));
        }
    }

    public void handleTerminalRequest() {
        if (askForPassword()) {
            RequestContext.getCurrentInstance().execute(DLG_SHOW);
        } else {
            RequestContext.getCurrentInstance().execute("PF('terminalDlg').show();");
        }
    }

    public void handleTestRequest() {
        if (askForPassword()) {
            RequestContext.getCurrentInstance().execute(DLG_SHOW);
        } else {
            // Each call flips test mode and mirrors it into the WEBUP.TESTMODE variable: turning
            // it on stores "Yes", turning it off stores "".
            boolean testModeEnabled = !this.getSessionManager().isTestModeEnabled();
            this.getSessionManager().getLooVar().put("WEBUP.TESTMODE", testModeEnabled ? "Yes" : "");
            this.getSessionManager().setTestModeEnabled(testModeEnabled);
            // The view update redraws the Webup with the new mode.
            this.getViewUpdateEvent().fire(this.getWebup());
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setSecurityPassword(String pwd) {
        this.securityPassword = pwd;
    }
}
