/*
 * Runs a spotlight command typed in the menu. The request-scoped bean holds the command text bound
 * from the page and asks the DAO to resolve it through the session's default spotlight command
 * service. It then hands the resulting dynamism string to the dynamism manager against the current
 * Webup. When no service is configured or resolution yields null, a warning message is queued
 * instead.
 */
package com.telbetix.spotlight;

import com.telbetix.annotation.Current;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.user.LanguagesManager;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.gui.Webup;
import it.zenviro.dyn.Dynamism;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@RequestScoped
public class MenuSpotlightController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved through Instance, so each getter call obtains the bean at use time rather than at
	 * injection.
	 */
	@Inject
	private Instance<FunUtilityDAO> funUtilityDAO;

	@Inject
	private Instance<DynamismManager> dynamismManager;

	private String command = "";

	@Inject
	@Current
	private Webup webup;

	@Inject
	private LanguagesManager languageManager;

	@Inject
	private SessionManager sessionManager;

	public MenuSpotlightController() {
	}

	public void executeCommand() {

		String dyn = null;
		if (command != null) {
			// Without a configured default service, dyn stays null and the warning branch runs.
			if (sessionManager.getSplDefaultCmdServiceExists()) {
				dyn = getFunUtilityDAO().executeDefaultSpotlightCommand(command,
						sessionManager.getSplDefaultCmdService());
			}

			if (null == dyn) {
				FacesContext.getCurrentInstance().addMessage("msg",
						new FacesMessage(FacesMessage.SEVERITY_WARN, getLanguageManager().getString("WEB.0021", "Avviso"),
								getLanguageManager().getString("WEB.0022", "Esecuzione comando non riuscita")));
			} else {
				getDynamismManager().execute(new Dynamism(getWebup()).exec(dyn));
			}
		}
	}

	public String getCommand() {
		return command;
	}

	public DynamismManager getDynamismManager() {
		return dynamismManager.get();
	}

	public FunUtilityDAO getFunUtilityDAO() {
		return funUtilityDAO.get();
	}

	public LanguagesManager getLanguageManager() {
		return languageManager;
	}

	public Webup getWebup() {
		return webup;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
