package com.telbetix.webui;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.LooVar;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.menu.MainMenu;
import com.telbetix.menu.MainMenuUpdate;
import com.telbetix.notify.Notify;
import com.telbetix.user.ApiUserFacade;
import com.telbetix.user.AppManager;
import com.telbetix.user.LanguagesManager;
import com.telbetix.user.SessionManager;
import com.telbetix.user.UserFacade;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.comp.spl.HeaderSpotlight;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Gives the session its page: made at the first use with the provider's language strings, the
 * user's variables, styles and setups; the page's start runs the FUN asked in the URL, else the
 * login's, else the user's start FUN (variable *SFunction).
 */
@Named
@SessionScoped
public class WebUPProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@ComponentDestroyed
	private Event<TelbetixUIComponent> componentDestroyedSource;

	@Inject
	@Notify
	private Event<TelbetixUIComponent> notifyEvent;

	@Inject
	private Event<TelbetixUIComponent> iflFunEvent;

	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;

	@Inject
	private Event<SelFirstEvent> selFirstSource;

	@Inject
	private Instance<ComponentManager> componentManager;

	@Inject
	private Instance<SchedaDAO> schedaDAO;

	@Inject
	@LooVar
	private Instance<VariableContext> looVar;

	@Inject
	private UserFacade userFacade;

	@Inject
	private ApiUserFacade apiUserFacade;

	@Inject
	private AppManager appManager;

	@Inject
	private LanguagesManager languagesManager;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private Instance<DynamismManager> dynamismManager;

	@Inject
	@MainMenuUpdate
	private Event<MainMenu> mainMenuUpdate;

	private Webup webup;

	private HeaderSpotlight headerSpotlight;

	@Produces
	@Current
	public Webup getWebup() {
		// Built once per session; later calls return the same page until the session ends.
		if (webup == null) {
			Webup page = new Webup(componentDestroyedSource, notifyEvent, iflFunEvent, dataUpdateEvent, selFirstSource, componentManager,
					schedaDAO);
			// The page's variables are looked up in the login variables when the page itself lacks
			// them.
			page.setParentVariableContext(looVar.get());
			FacesContext context = FacesContext.getCurrentInstance();
			// Outside a JSF request there is no request locale, and the page keeps its default
			// one.
			if (context != null) {
				page.setLocale(context.getExternalContext().getRequestLocale());
			}
			// Without a login session the page has no user, and the API facade gets no session.
			if (sessionManager.getLoocupSession() != null) {
				page.setUser(new TelbetixObject("UP", "", sessionManager.getLoocupSession().getUserAS400()));
				apiUserFacade.setLoocupSession(sessionManager.getLoocupSession());
			}
			// Stored before the variables and styles are set up, so any call back to getWebup
			// during that setup gets this page rather than building a second one.
			webup = page;
			userFacade.initLanguagesVariables(languagesManager);
			userFacade.initUserVariables(page);
			apiUserFacade.initUserVariables();
			userFacade.initStyles(page);
		}
		return webup;
	}

	/** The command box of the page's header. */
	public HeaderSpotlight getHeaderSpotlight() {
		if (headerSpotlight == null) {
			headerSpotlight = new HeaderSpotlight("headerSpotlight");
			// Built after the page, on which it depends.
			headerSpotlight.setWebup(getWebup());
		}
		return headerSpotlight;
	}

	/** Whether the page runs inside the mobile app. */
	public boolean isInApp() {
		return appManager.isInApp();
	}

	/** Runs a FUN in the page. */
	public void executeFun(String fun) {
		// Each call builds a new dynamism on the session's single page.
		dynamismManager.get().execute(new Dynamism(getWebup()).exec(fun));
	}

	/**
	 * The start of the page: the FUN of the URL's parameter fun when there is one; else, when the
	 * page shows nothing yet, the login's FUN, its start FUN, or the user's *SFunction; then the
	 * main menu of the screen shown, open as the session last left it.
	 */
	public void onPageLoad() {
		String fun = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("fun");
		Webup page = getWebup();
		// The fallback runs only while the page shows nothing, so a reload of a page already in
		// use does not run the start FUN again.
		if (fun == null && page.getComponent() == null) {
			fun = firstNotBlank(sessionManager.getFun(), sessionManager.getSfunction(), page.findValue("*SFunction"));
		}
		// A URL parameter that is present but blank skips the fallback and runs nothing.
		if (fun != null && !fun.trim().isEmpty()) {
			executeFun(fun);
		}
		// Fired on every load, even when no FUN ran.
		MainMenu menu = new MainMenu();
		menu.setOpen(sessionManager.isShowLeftObjectMenu());
		mainMenuUpdate.fire(menu);
	}

	/**
	 * Returns the first value that is neither null nor blank, untrimmed; null when there is none.
	 */
	private static String firstNotBlank(String... values) {
		for (String value : values) {
			if (value != null && !value.trim().isEmpty()) {
				return value;
			}
		}
		return null;
	}
}
