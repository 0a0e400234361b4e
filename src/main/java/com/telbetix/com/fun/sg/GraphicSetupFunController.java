/*
 * Handles FUNs that need a graphical step before running: a confirmation dialog or an OAuth2
 * redirect. handleFun observes each GraphicSetup event, stores qualifying ones on the current
 * Webup and either opens the sgFunDlg dialog or starts the redirect at once. The dialog actions
 * askConfirmFun and confirmFun read that stored setup back. Confirming writes the reformatted
 * setup into the FUN, then either fires a confirm event for the referenced component or executes
 * the FUN as a dynamism.
 */
package com.telbetix.com.fun.sg;

import com.telbetix.annotation.Current;
import com.telbetix.config.GoogleServicesConfiguration;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.event.ConfirmOperationEvent;
import com.telbetix.notify.NotifyManager;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.execution.ExecutionContext;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.GraphicSetup;
import it.zenviro.comp.gui.Webup;
import it.zenviro.dyn.Dynamism;

import java.io.IOException;
import java.net.URLEncoder;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class GraphicSetupFunController {

	@Inject private ExecutionContext context;
	@Inject private Instance<DynamismManager> dynamismManager;
	@Inject private NotifyManager notifyManager;
	@Inject @Current private Webup webup;
	
	@Inject private GoogleServicesConfiguration googleServicesConfiguration;
	@Inject SessionManager sessionManager;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GraphicSetupFunController.class);

	public void askConfirmFun() {
		GraphicSetup gs = getGraphicSetup();
		// askConf is turned off on the clone before reformatting, so the FUN that runs next
		// carries a setup without the confirmation request.
		gs = gs.clone();
		gs.setAskConf(false);
		_confirmFun(gs);
	}

	public void confirmFun() {
		GraphicSetup gs = getGraphicSetup().clone();
		// Same as askConfirmFun, but for the slowF flag.
		gs.setSlowF(false);
		_confirmFun(gs);
	}

	public void oauth2Flow() {
		GraphicSetup gs = getGraphicSetup().clone();
		_oauth2Flow(gs);
	}
	
	private void _confirmFun(GraphicSetup gs) {
		FUN f = gs.getFun();
		// The component returned when its pending event is removed becomes the dynamism target;
		// when there is none, the Webup is used.
		TelbetixUIComponent comp = getNotifyManager().removeEventFormFun(f);
		f.setSetupGrafico(gs.reFormat());
		RequestContext.getCurrentInstance().execute("PF('sgFunDlg').hide()");
		// With a component reference the FUN is handed back as a ConfirmOperationEvent instead of
		// being executed here.
		if(gs.getCompRef() != null) {
			ConfirmOperationEvent coe = new ConfirmOperationEvent();
			coe.setFun(f);
			coe.setCompRef(gs.getCompRef());
			context.getConfirmEvent().fire(coe);	
		} else 
			getDynamismManager().execute(new Dynamism(null == comp ? getWebup() : comp).exec(f.toString()));
	}

	private void _oauth2Flow(GraphicSetup gs) {
		FUN f = gs.getFun();
		f.setSetupGrafico(gs.reFormat());

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();
		// Base of the application's own address, built from request scheme, server name, port and
		// context path; the configured callback and fallback paths are appended to it.
		String baseUrl = ec.getRequestScheme() + "://" + ec.getRequestServerName() + ":" + ec.getRequestServerPort()
				+ ec.getRequestContextPath();
		String callbackUrl = baseUrl + googleServicesConfiguration.getGoogleAppsOauthCallbackUrl();
		String fallbackUrl = baseUrl + googleServicesConfiguration.getGoogleAppsOauthFallbackUrl();
		try {
			// Proxy address plus application name, with the user and both return addresses as
			// query parameters; the return addresses are URL-encoded because they carry their own
			// scheme and path characters.
			String url = googleServicesConfiguration.getGoogleAppsOauthProxy() + gs.getOauth2Application() 
					+ "?userId=" + sessionManager.getLoginModule().getUser()
					+ "&onSuccessUri=" + URLEncoder.encode(callbackUrl, "UTF-8")
					+ "&onErrorUri=" + URLEncoder.encode(fallbackUrl, "UTF-8");
			System.out.println("Url: " + url);
			ec.redirect(url);
			// ExternalContext.redirect does not end the method, so the FUN string is still kept in
			// the session under oauth2Fun and the session's current FUN is cleared.
			sessionManager.getLooVar().put("oauth2Fun", f.toString());
			sessionManager.setFun(null);
		} catch (IOException e) {
			LOGGER.error("Error in oauth2 redirect", e);
		}
	}

	public void chkRowSelError() {
		RequestContext.getCurrentInstance().execute("PF('sgFunDlg').hide()");
	}

	public GraphicSetup getGraphicSetup() {
		return getWebup().getGraphicSetup();
	}

	DynamismManager getDynamismManager() {
		return dynamismManager.get();
	}

	protected NotifyManager getNotifyManager() {
		return notifyManager;
	}

	public Webup getWebup() {
		return webup;
	}

	public void handleFun(@Observes GraphicSetup gs) {
		// Any of the four flags opens the dialog; an event that also has OAuth2 mode set opens the
		// dialog and starts the redirect in the same call.
		if (gs.isSlowF() || gs.isAskConf() || gs.isChkRowSel() || gs.isSimpleAlert()) {
			setGraphicSetup(gs);
			RequestContext rc = RequestContext.getCurrentInstance();
			rc.update("sgFunForm");
			rc.execute("PF('sgFunDlg').show()");
		}
		if (gs.isOauth2Mode()) {
			setGraphicSetup(gs);
			oauth2Flow();
		}
	}

	public void resetGraphicSetup() {
		getWebup().setGraphicSetup(null);
	}

	public void setGraphicSetup(GraphicSetup graphicSetup) {
		getWebup().setGraphicSetup(graphicSetup);
	}
	
}
