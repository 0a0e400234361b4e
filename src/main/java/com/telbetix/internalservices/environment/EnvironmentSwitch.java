/*
 * Handles the CHG.ENV function, which moves the logged-in user to the AS400 environment named by
 * the first input object's code. It clones the current LoocupSession with the new environment,
 * installs the clone in the SessionManager, and fires a LoginEvent flagged as an environment
 * switch. Error-severity Faces messages raised by that login decide the outcome. If there is one,
 * the old session is restored and an FBKData carrying the error is returned. Otherwise the old
 * connection is closed and the browser is redirected to the application root, reopening the
 * current component's fun.
 */
package com.telbetix.internalservices.environment;

import com.telbetix.comp.login.listener.LoginEvent;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.gui.Webup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.enterprise.event.Event;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServiceDescription("Execute logout and login due to environment switch")
@Service(EnvironmentSwitch.SERVICE_NAME)
public class EnvironmentSwitch implements Serializable {

    public final static String SERVICE_NAME = "JB_00_15";

    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(EnvironmentSwitch.class);

    @Inject
    private Event<LoginEvent> loginEvent;
    
    @Inject
    private SessionManager sessionManager;

    @FunctionDescription("Switch environment")
    @Function("CHG.ENV")
    public FBKData environmentSwitch(FUN fun) throws NoSuchAlgorithmException, IOException, InterruptedException {	
    	
    	LOGGER.info("Running " + SERVICE_NAME + " (" + fun + ")");

    	FBKData fbkData = new FBKData();
        TelbeTixMessage message = new TelbeTixMessage();
        List<TelbeTixMessage> messages = new ArrayList<>();
    	
    	// Only the first object's code is read; both it and the current environment are trimmed,
    	// so "PROD " matches "PROD".
    	String newEnvironment = fun.getTelbetixObjs(0).getCodice().trim();

    	LoocupSession oldLoocupSession = sessionManager.getLoocupSession();
    	Webup webup = sessionManager.getWebup();
    	// Read before the switch so that the redirect can reopen the same component under the new
    	// session.
    	String currentComponentFun = webup.getComponent().getFun();
    	
        // Asking for the current environment returns a level-60 notice without touching the
        // session, firing a login or redirecting.
        if (oldLoocupSession.getEnvAS400().trim().equals(newEnvironment)) {
        	message.setMessage("Current environment " + oldLoocupSession.getEnvAS400().trim() + " is already set.");
        	message.setLivello(60);
        	messages.add(message);
            fbkData.setMessages(messages);
            return fbkData;
        }
    	
    	LoocupSession newLoocupSession = new LoocupSession();
    	// The copy does not include the environment, which the next step sets on the clone.
    	copyLoocupSession(oldLoocupSession, newLoocupSession);
    	
    	newLoocupSession.setEnvAS400(newEnvironment);
    	
    	// The new session is published to the session manager and the logged user's properties; the
    	// old one is closed only once the new one is open, so that a refusal keeps the old one.
    	sessionManager.setLoocupSession(newLoocupSession);
    	sessionManager.getLoggedUser().getProperties().put("*WebUser.loocupSession", newLoocupSession);

    	LOGGER.info("New login due to environment switching");
    	LoginEvent loginEnvSwitch = new LoginEvent(newLoocupSession.getSessionCode(), newLoocupSession.getUserAS400());
    	loginEnvSwitch.setLoocupSession(newLoocupSession);
    	loginEnvSwitch.setEnvironmentSwitching(true);
        // CDI delivers this event to its observers synchronously, so any Faces messages they add
        // exist when the list is scanned below.
        loginEvent.fire(loginEnvSwitch);
        
        // Only the first message with error severity is taken; its detail becomes a level-90
        // message, the redirect is skipped and the old session stays.
        Optional<FacesMessage> facesMessage = FacesContext.getCurrentInstance()
            .getMessageList()
            .stream()
            .filter( fm -> fm.getSeverity().getOrdinal() == FacesMessage.SEVERITY_ERROR.getOrdinal())
            .findFirst();
        
        if ( facesMessage.isPresent() ) {
        	message.setMessage(facesMessage.get().getDetail());
        	message.setLivello(90);
        	messages.add(message);
            fbkData.setMessages(messages);
        }
        
        // The list can only be non-empty here through the error branch, because the
        // same-environment case has already returned.
        if (messages.size() > 0) {
        	// Both places that hold the session are reverted together so that they stay equal.
        	sessionManager.setLoocupSession(oldLoocupSession);
        	sessionManager.getLoggedUser().getProperties().put("*WebUser.loocupSession", oldLoocupSession);
        	return fbkData;
        }

    	LOGGER.info("Logout");
    	sessionManager.closeConnection(oldLoocupSession);

    	ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();

    	String urlToRedirectTo = getBasicURL(ec);
    	if (null != currentComponentFun && ! currentComponentFun.isEmpty())
    		urlToRedirectTo += "?fun="+ currentComponentFun;
    	
    	ec.redirect(urlToRedirectTo);
    	
    	// After a successful redirect the returned FBKData carries no messages.
    	return fbkData;
    }
    
	/**
	 * Copies 16 connection and credential settings; the environment is deliberately left for the
	 * caller to set.
	 */
	private void copyLoocupSession(LoocupSession oldLoocupSession, LoocupSession newLoocupSession) {
		newLoocupSession.setAs400(oldLoocupSession.getAs400());
		newLoocupSession.setUserAS400(oldLoocupSession.getUserAS400());
		newLoocupSession.setPassword(oldLoocupSession.getPassword());
		newLoocupSession.setConnectionCode(oldLoocupSession.getConnectionCode());
		newLoocupSession.setRefreshCode(oldLoocupSession.getRefreshCode());
		newLoocupSession.setTelbetixProvider(oldLoocupSession.getTelbetixProvider());
		newLoocupSession.setDevice(oldLoocupSession.getDevice());
		newLoocupSession.setCacheXml(oldLoocupSession.isCacheXml());
		newLoocupSession.setTelbetixEncoding(oldLoocupSession.getTelbetixEncoding());
		newLoocupSession.setCcsid(oldLoocupSession.getCcsid());
		newLoocupSession.setLira(oldLoocupSession.getLira());
		newLoocupSession.setHTTPSSelfSigned(oldLoocupSession.getHTTPSSelfSigned());
		newLoocupSession.setProtocol(oldLoocupSession.getProtocol());
		newLoocupSession.setUseGSS(oldLoocupSession.isUseGSS());
		newLoocupSession.setMasterConnection(oldLoocupSession.isMasterConnection());
		newLoocupSession.setUserApp(oldLoocupSession.getUserApp());
	}
	
    private static String getBasicURL(ExternalContext ec) throws MalformedURLException {
        URL url = new URL(ec.getRequestScheme(), ec.getRequestServerName(),
                ec.getRequestServerPort(), ec.getRequestContextPath());
        return url.toExternalForm();
    }
}
