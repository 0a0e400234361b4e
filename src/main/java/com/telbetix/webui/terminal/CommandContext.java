/*
 * Per-request holder handed to every terminal command. TerminalController sets params and raw just
 * before each execute; the other members are injected beans passed on through getters. Because the
 * bean is request scoped, the words of one typed line never reach another request.
 */
package com.telbetix.webui.terminal;

import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.FileDownloaderEvent;
import com.telbetix.login.LoginManager;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.WebUpController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.data.IdentifiableComponent;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * What a terminal command runs with: the words typed after its name, the raw flag (option -raw:
 * XML shown as it is) and the beans of the session and the page.
 */
@RequestScoped
public class CommandContext {

	@Inject
	private SessionManager sessionManager;

	@Inject
	private WebUPConfig webUPConfig;

	@Inject
	private WebUpController webUpController;

	@Inject
	private ComponentManager componentManager;

	/**
	 * Held as an Instance, so the LoginManager is resolved only when getLoginManager calls get(),
	 * not when this context is built.
	 */
	@Inject
	private Instance<LoginManager> loginManager;

	@Inject
	private FunUtilityDAO funUtilityDAO;

	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> updateDataEvent;

	@Inject
	private Event<FileDownloaderEvent> fileDownloaderEvent;

	/**
	 * The words typed after the command name with the first -raw taken out; null until
	 * TerminalController sets it.
	 */
	private List<String> params;

	/**
	 * True when -raw was among the words; commands that print XML read it to skip indenting.
	 */
	private boolean raw;

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	public boolean isRaw() {
		return raw;
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public WebUPConfig getWebUPConfig() {
		return webUPConfig;
	}

	public WebUpController getWebUpController() {
		return webUpController;
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	public LoginManager getLoginManager() {
		return loginManager.get();
	}

	public FunUtilityDAO getFunUtilityDAO() {
		return funUtilityDAO;
	}

	public Event<IdentifiableComponent> getUpdateDataEvent() {
		return updateDataEvent;
	}

	public Event<FileDownloaderEvent> getFileDownloaderEvent() {
		return fileDownloaderEvent;
	}
}
