/*
 * Backs the JSF web page as a request-scoped CDI bean whose shared state is the injected current
 * Webup, which holds the navigation history, the open dialog, debug and dialog flags and the
 * variables that expressions are evaluated against. Page actions and observed CDI events (back,
 * dialog back/open/close/update, device, hard refresh, exit, close tab, submitted configurator)
 * move through that history or dialog history and fire component-destroyed, notify and data-update
 * events. Each of them then answers the client with PrimeFaces JavaScript or extra partial-render
 * ids. Other methods build CSS rules, URLs and FUN strings for the page. Most of these methods
 * read FacesContext or RequestContext, so they must run inside a faces request.
 */
package com.telbetix.webui;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.PingEnabled;
import com.telbetix.annotation.Submitted;
import com.telbetix.authentication.WebUPUser;
import com.telbetix.comp.ViewAsController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.edt.EDTController;
import com.telbetix.comp.fbk.dao.FBKDAOTelbetix;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.connection.annotation.XmlCache;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.CloseTabEvent;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.BackEvent;
import com.telbetix.gui.BrowserTabOpenedEvent;
import com.telbetix.gui.DebugMode;
import com.telbetix.gui.DeviceEvent;
import com.telbetix.gui.DialogBackEvent;
import com.telbetix.gui.DialogClosedEvent;
import com.telbetix.gui.DialogOpenedEvent;
import com.telbetix.gui.DialogUpdatedEvent;
import com.telbetix.gui.ExitEvent;
import com.telbetix.gui.LogoutEvent;
import com.telbetix.gui.Refresh;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.hardrefresh.HardrefreshEvent;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.login.LoginManager;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.SessionManager;
import com.telbetix.user.loginModules.LoginModule;
import com.telbetix.webui.css.TelbeTixStyleToCSS;
import com.telbetix.webup.interactive.mobile.UAgentInfo;
import com.telbetix.webup.interactive.mobile.UserAgentUtils;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.gui.Dialog;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.comp.scheda.Section;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.transformer.htm.TelbetixHtm;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.enterprise.inject.Produces;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.primefaces.context.RequestContext;
import org.primefaces.event.TabChangeEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
@SuppressWarnings("squid:S1948")
public class WebUpController {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUpController.class);

	/**
	 * Passed as the third argument of the SCRIPT_TO_EDT fun built in getExdScript.
	 */
	private static final String TAG_SCH = "::I.SCH";

	/**
	 * Kept lower case because isIndustrialBrowser lower-cases the User-Agent before searching for
	 * it.
	 */
	private static final String INDUSTRIAL_BROWSER ="ivanti";

	/**
	 * Tells back and backToComponent whether the page runs in app, and executes the funs chosen by
	 * backHome and openScriptEditor.
	 */
	@Inject
	private WebUPProvider webupProvider;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	/**
	 * When false, doPoll only writes its first log line and sends nothing.
	 */
	@Inject
	@PingEnabled
	private boolean pingEnabled;

	/**
	 * Resolved with get() at each use (doPoll, getConnectionMetadata, serverDebugSwitching), and
	 * replaceable through setUtilityDAO.
	 */
	@Inject
	private Instance<FunUtilityDAO> utilityDAO;

	@Inject
	private SessionManager sessionManager;

	/**
	 * Turns a style key into CSS declarations for getStylesAsString.
	 */
	@Inject
	private TelbeTixStyleToCSS styleToCSS;

	/**
	 * Overwritten on every getDebugMode call, so it only holds the last value returned.
	 */
	private String debugMode;

	private String severityGrowl;

	@Inject
	private Event<LogoutEvent> logoutEvent;

	@Inject
	private Event<DialogClosedEvent> dialogClosedEvent;

	@Inject
	@Refresh
	private Event<Webup> refreshEvent;

	/**
	 * Most methods reach it through getWebup(). getStylesAsString, onDialogBack, backHome and the
	 * compatibility methods read the field directly, and setWebup replaces it.
	 */
	@Inject
	@Current
	private Webup webup;

	/**
	 * Fired by manageActions only for components that carry actions.
	 */
	@Inject
	@ActionsExecute
	private Event<TelbetixUIComponent> actionsExecute;

	@Inject
	@Current
	private WebUPUser loggedUser;

	/**
	 * Set through setForcedXml and embedded as the INPUT of the fun that forceXml builds.
	 */
	private String forcedXml;

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	/**
	 * Used only by updateComponent; the other reload paths fire the Webup's own data update event
	 * instead.
	 */
	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;

	@Inject
	private FunBuilder funBuilder;

	@Inject
	private Event<ConfiguratorField> configuratorFieldEmitter;

	@Inject
	private ViewAsController viewAsController;

	@Inject
	private LoginManager loginManager;
	
	@Inject
	private FBKDAOTelbetix fbkDAO;

	/**
	 * Looked up at each doPoll; when it yields true, no PING is sent.
	 */
	@Inject
	@XmlCache
	private Instance<Boolean> xmlCacheEnabled;

	/**
	 * Decides which editor fun openScriptEditor builds.
	 */
	@Inject
	private EDTController edtController;

	public static String resolve(VariableContext context, String expression) {
		return context.evaluateExpression(expression);
	}

	/**
	 * Marks the error dialog open and records the error details sent by the client as request
	 * parameters.
	 */
	public void onErrorDialogOpened() {
		getWebup().setErrorDialogOpened(true);
		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		final String message = parameters.get("message");
		final String stackTrace = parameters.get("stackTrace");
		final String type = parameters.get("type");
		// A parameter missing from the request is stored as "" instead of null.
		getWebup().setLastError(Objects.toString(message, ""), Objects.toString(stackTrace, ""),
				Objects.toString(type, ""));
	}

	public void onErrorDialogClosed() {
		getWebup().setErrorDialogOpened(false);
	}

	/**
	 * <p>
	 * Retrieve last error message.
	 * </p>
	 * 
	 * @return Error message
	 */
	public String getLastErrorMessage() {
		// These three getters return "" when no error has been recorded, so the page can bind them
		// directly.
		Webup.WebupError e = getWebup().getLastError();
		return e == null ? "" : e.getMessage();
	}

	/**
	 * <p>
	 * Retrieve last error stack trace.
	 * </p>
	 * 
	 * @return Error stack trace
	 */
	public String getLastErrorStackTrace() {
		Webup.WebupError e = getWebup().getLastError();
		return e == null ? "" : e.getStackTrace();
	}

	/**
	 * <p>
	 * Retrieve last error type.
	 * </p>
	 * 
	 * @return Error type
	 */
	public String getLastErrorType() {
		Webup.WebupError e = getWebup().getLastError();
		return e == null ? "" : e.getType();
	}

	/**
	 * Steps one entry back with back(true), unlike backToComponent, which calls back(false) per
	 * step and updates the view once at the end. The scroll call then gets true when the provider
	 * reports running in app.
	 */
	public void back() {
		getWebup().back(true);
		RequestContext rc = RequestContext.getCurrentInstance();
		if (this.webupProvider.isInApp()) {
			rc.execute("scrollToPosition(true)");
		} else {
			rc.execute("scrollToPosition(false)");
		}
	}

	/**
	 * When no hard refresh is in progress, destroys the current component and, for an open
	 * provider with a non-empty variable prefix and a main scheda, sends the V3_CLOSE_TAB_SESSION
	 * fun. During a hard refresh only the flag is cleared; in this class that flag is set only by
	 * hardRefresh. The five dialog flags are reset in both cases.
	 */
	public void closeTab() {
		if (!getWebup().isHardRefreshInProgress()) {
			TelbetixUIComponent c = getWebup().getComponent();
			getWebup().getComponentDestroyedSource().fire(c);
			if (getSessionManager().getProtocolSettings().getProtocolHandler().isOpenProvider()
					&& StringUtils.isNotEmpty(getSessionManager().getProtocolSettings().getProtocolHandler()
							.getProtocolVariablePrefix())) {
				if (getWebup().getMainScheda() != null) {
					FUN fun = getWebup().getMainScheda().buildStrFun(funBuilder,
							FunHelper.V3_CLOSE_TAB_SESSION.getFun());
					// The returned tree node is discarded.
					getTelbetixServiceGateway().get(TelbetixTreeNode.class, fun);
				}
			}
		} else {
			getWebup().setHardRefreshInProgress(false);
		}
		getWebup().setTreeDialogOpened(false);
		getWebup().setSearchDialogOpened(false);
		getWebup().setSearchFltMatDialogOpened(false);
		getWebup().setDebugDialogOpened(false);
		getWebup().setErrorDialogOpened(false);
	}

	/**
	 * isTargetInHistory yields the matching component or null, and backToComponent ignores null,
	 * so an unknown target changes nothing.
	 */
	public void backTo(String target) {
		TelbetixUIComponent targetCmp = getWebup().isTargetInHistory(target);
		backToComponent(targetCmp);
	}

	/**
	 * Two outcomes depend on whether isTargetInDialogHistory finds the target: unwinding inside
	 * the dialog, or unwinding the whole dialog history and deferring the navigation.
	 */
	public void backDialogTo(String target) {
		TelbetixUIComponent targetCmp = getWebup().isTargetInDialogHistory(target);
		if (targetCmp != null) {
			// The dialog history size is read once before the loop, as backDialog shrinks it. The
			// loop ends when the target is current or every history entry is unwound.
			for (int i = 0, n = getWebup().getDialog().getDialogHistory().size(); i < n
					&& !getWebup().getComponent().equals(targetCmp); i++) {
				backDialog();
			}
		} else {
			// The loop bound is read once before the loop, so every history entry is unwound.
			// The target is then stored with setIdBackTo so that
			// dialogClosed can navigate to it later.
			for (int i = 0, n = getWebup().getDialog().getDialogHistory().size(); i < n; i++) {
				backDialog();
			}
			// Hides the nfi dialog widget and shows the back-from-dialog element on the client.
			RequestContext.getCurrentInstance().execute("PF('nfi').hide(); $('#backFromDialog').show();");
			getWebup().getDialog().setIdBackTo(target);
		}

	}

	/**
	 * Does nothing when no dialog is open. Otherwise it destroys the dialog's current component,
	 * pops the dialog history, notifies the active component and fields, and fires the ifl fun
	 * event.
	 */
	public void backDialog() {
		Dialog dialog = getWebup().getDialog();
		if (null != dialog) {
			TelbetixUIComponent c = dialog.getComponent();
			getWebup().getComponentDestroyedSource().fire(c);
			if (ComponentType.DYN.equals(c.getComponentType())) {
				// For a DYN wrapper the inner delegate is destroyed as well; c is reassigned so
				// the second fire targets the delegate.
				c = ((Dyn) c).getDelegate();
				getWebup().getComponentDestroyedSource().fire(c);
			}
			getWebup().getDialog().backDialogHistory();
			getWebup().getNotifyEvent().fire(getWebup().getActiveComponent());
			getWebup().notifyField();
			getWebup().getIflFunEvent().fire(dialog.getComponent());
		}

	}

	/**
	 * Pops with back(false) until the component is current or the history is empty, so a component
	 * absent from the history empties it. The view is updated once after the loop, and a null
	 * component does nothing.
	 */
	public void backToComponent(TelbetixUIComponent component) {
		if (component != null) {
			while (getWebup().getHistory().size() > 0 && !getWebup().getComponent().equals(component)) {
				getWebup().back(false);
			}
			getWebup().updateView();
			RequestContext rc = RequestContext.getCurrentInstance();
			if (this.webupProvider.isInApp()) {
				rc.execute("scrollToPosition(true)");
			} else {
				rc.execute("scrollToPosition(false)");
			}
		}
	}

	/**
	 * Order matters here. The close callback fun is built from the dialog component and loaded
	 * through the FBK DAO while the dialog still exists. Next, the dialog component and every
	 * dialog history entry are destroyed. The id to go back to is read before setDialog(null)
	 * drops the dialog.
	 */
	public void dialogClosed() {
		Webup w = getWebup();
		FunHelper dialogCloseFun = getSessionManager().getProtocolSettings().getDialogCloseCallbackFun();
		if (dialogCloseFun != null && w.getDialog().getComponent() instanceof BasicTelbetixUIComponent) {
			FUN f = ((BasicTelbetixUIComponent) w.getDialog().getComponent()).buildFun(funBuilder, dialogCloseFun);
			fbkDAO.load(fbkDAO.buildComponent(f.toString()), getWebup());
		}
		w.getComponentDestroyedSource().fire(w.getDialog().getComponent());
		w.getDialog().getDialogHistory().stream().forEach(comp -> {
			w.getComponentDestroyedSource().fire(comp);
		});
		String idbackTo = getWebup().getDialog().getIdBackTo();
		w.setDialogEnabled(false);
		w.setDialog(null);
		// A non-empty id, stored by backDialogTo, navigates to that target and hides the
		// back-from-dialog element; otherwise the active component is notified.
		if (!"".equals(idbackTo)) {
			backTo(idbackTo);
			RequestContext.getCurrentInstance().execute("$('#backFromDialog').hide();");
		} else {
			getWebup().getNotifyEvent().fire(w.getActiveComponent());
		}
		getWebup().getIflFunEvent().fire(w.getActiveComponent());
	}

	public void doNothing() {

	}

	/**
	 * Always logs. The PING request is sent only when ping is enabled and the xml cache is
	 * disabled.
	 */
	public void doPoll() {
		LOGGER.info("keeping alive web session...");
		if (this.pingEnabled) {
			if (!this.xmlCacheEnabled.get()) {
				LOGGER.info(" ping to provider...");
				this.getUtilityDAO().get().getXML("PING");
			} else {
				LOGGER.info(" No ping to provider, due to xml cache enabled.");
			}
		}
	}

	/**
	 * Replaces the component's fun with a FIX.XML fun fed by forcedXml, then fires the Webup's
	 * data update event for it. For a fun component name X and forcedXml <a/>, the fun becomes
	 * F(X;JB_00_05;FIX.XML) INPUT(<a/>).
	 */
	public void forceXml(TelbetixUIComponent comp) {
		comp.setFun("F(" + comp.getComponentType().getFunComponentName() + ";JB_00_05;FIX.XML) INPUT("
				+ getForcedXml() + ")");
		getWebup().getDataUpdateEvent().fire(comp);
	}

	/**
	 * Raw User-Agent header of the current request, or null when the request has none.
	 */
	public String getBrowserInfo() {
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		return externalContext.getRequestHeaderMap().get("User-Agent");
	}

	public String getConnectionMetadata() {
		return this.utilityDAO.get().getConnectionMetadata();
	}

	public String getCurrentFun() {
		return getWebup().getFun();
	}

	/**
	 * Returns ON or OFF from isDebug and stores that answer in debugMode.
	 */
	public String getDebugMode() {
		if (isDebug()) {
			this.debugMode = "ON";
		} else {
			this.debugMode = "OFF";
		}
		return this.debugMode;
	}

	/**
	 * Code comes from [S0_COD] and text from [*IU_DES], both evaluated against the Webup
	 * variables.
	 */
	public TelbetixObject getEnvironment() {
		TelbetixObject env = new TelbetixObject("S0", "", getWebup().evaluateExpression("[S0_COD]"));
		env.setTesto(getWebup().evaluateExpression("[*IU_DES]"));
		return env;
	}

	public Locale getLocale() {
		return getWebup().getLocale();
	}

	public String getLanguage() {
		return getWebup().evaluateExpression("[*LANGUAGE]");
	}

	/**
	 * Evaluates the component's fun and takes the code of object 1 as scp and the code of object 3
	 * as sch. Those two, TAG_SCH and an empty string are passed to the SCRIPT_TO_EDT fun. The
	 * returned data has <br> turned into newlines; null comes back when the gateway gives no
	 * object or no data.
	 */
	public String getExdScript(TelbetixUIComponent comp) {
		String funLaunched = comp.evaluateExpression(comp.getFun());
		FUNParser funParser = new FUNParser();
		FUN parsedFun = funParser.parse(funLaunched);
		String scp = parsedFun.getTelbetixObjs(1).getCodice();
		String sec = TAG_SCH;
		String sch = parsedFun.getTelbetixObjs(3).getCodice();
		String see = "";

		// Recupero informazioni sulla scheda sviluppata in EXD
		FUN fun = funBuilder.build(FunHelper.SCRIPT_TO_EDT, new Object[] { scp, sec, sch, see });
		TelbetixHtm telbetixHtm = this.telbetixServiceGateway.get(TelbetixHtm.class, fun);
		return (telbetixHtm != null && null != telbetixHtm.getData()) ? telbetixHtm.getData().replaceAll("<br>", "\n") : null;
	}

	public String getForcedXml() {
		return forcedXml;
	}

	public String getJsfInfo() {
		// Implementation-Version from the manifest of the package holding FacesContext, or null
		// when the jar declares none.
		return FacesContext.class.getPackage().getImplementationVersion();
	}

	/**
	 * JVM name and version from the runtime MXBean's system properties, joined by a space.
	 */
	public String getJvmInfo() {
		return ManagementFactory.getRuntimeMXBean().getSystemProperties().get("java.vm.name") + " "
				+ ManagementFactory.getRuntimeMXBean().getSystemProperties().get("java.version");
	}

	public Event<LogoutEvent> getLogoutEvent() {
		return logoutEvent;
	}

	public String getPrimeFacesInfo() {
		return RequestContext.getCurrentInstance().getApplicationContext().getConfig().getBuildVersion();
	}

	/**
	 * Request path of the css/print.css resource in the web library.
	 */
	public String getPrintCSSUrl() {
		return FacesContext.getCurrentInstance().getApplication().getResourceHandler()
				.createResource("css/print.css", "web").getRequestPath();
	}

	Event<Webup> getRefreshEvent() {
		return refreshEvent;
	}

	SchedaDAO getSchedaDAO() {
		// Asks the Webup's instance for a DAO on every call.
		return getWebup().getInstanceSchedaDAO().get();
	}

	public SessionManager getSessionManager() {
		return this.sessionManager;
	}

	public String getSeverityGrowl() {
		return severityGrowl;
	}

	/**
	 * Null arguments make the overload use the Webup's styles with the Webup as container, so no
	 * class id is applied.
	 */
	public String getStylesAsString() {
		return getStylesAsString(null, null);
	}

	/**
	 * Writes one rule per style entry: the cell selector and its ui-widget child, the declarations
	 * from styleToCSS, and a closing brace. classId is read from the passed contObj before a null
	 * styles map swaps contObj for the Webup. Returns "" when there are no styles.
	 */
	public String getStylesAsString(Map<String, Map<String, String>> styles, TelbetixUIComponent contObj) {
		StringBuilder sb = new StringBuilder();
		String classId = "";
		if (contObj != null && contObj instanceof StylesContainer) {
			classId = ((StylesContainer) contObj).getClassId();
		}
		if (styles == null && webup != null) {
			styles = webup.getStyles();
			contObj = webup;
		}
		if (styles != null) {
			for (Map.Entry<String, Map<String, String>> entry : styles.entrySet()) {
				if (!"".equals(classId)) {
					sb.append(classId);
				}
				// Inside MessageFormat, '{' is a quoted literal brace. A non-empty class id is
				// added before the selector and also appended to the style key, with "*", ";" and
				// "." replaced by "_". For example, the key "A" with class id "X.1" yields
				// X.1.-telbetix-cell-G-A-X_1.
				sb.append(MessageFormat.format(".-telbetix-cell-G-{0}{1}, .-telbetix-cell-G-{0}{1} > .ui-widget '{'",
						entry.getKey(), ("".equals(classId) ? "" : "-".concat(classId.replaceAll("[*;.]", "_")))));
				// Declarations are computed with contObj as context, which is the Webup when the
				// defaults were taken.
				sb.append(this.styleToCSS.fromClassToCSS(entry.getKey(), contObj));
				sb.append(" }\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Title comes from the Webup variable [*TITFIN].
	 */
	public String getTitle() {
		return getWebup().evaluateExpression("[*TITFIN]");
	}

	public TelbetixObject getUser() {
		return getWebup().getUser();
	}

	public Instance<FunUtilityDAO> getUtilityDAO() {
		return utilityDAO;
	}

	public Webup getWebup() {
		return webup;
	}

	@Produces
	@DebugMode
	public boolean isDebug() {
		return null != getLoggedUser() && getWebup() != null && getWebup().isDebug();
	}

	/**
	 * Fires a LogoutEvent carrying the *RequestModule and *RequestSFunction values. Returning null
	 * keeps JSF on the current view.
	 */
	public String logout() {
		LogoutEvent event = new LogoutEvent();
		event.setModule(getWebup().findValue("*RequestModule"));
		event.setsFunction(getWebup().findValue("*RequestSFunction"));
		getLogoutEvent().fire(event);
		return null;
	}

	/**
	 * The session monitor recovers its traces before the normal logout runs.
	 */
	public String stopSessionMonitorAndLogout() {
		getSessionManager().getSessionMonitor().recoverProviderAndAs400Traces();
		return this.logout();
	}

	/**
	 * With a target, the dialog unwinds to it. Without one but with dialog history, it steps back
	 * once. Otherwise a DialogClosedEvent is fired, which onDialogClosed in this class observes.
	 * After unwinding, nfiDialog is re-rendered only while the dialog is still enabled.
	 */
	public void onDialogBack(@Observes DialogBackEvent backEvent) {
		
		if (backEvent.getTarget() != null)
		{
			backDialogTo(backEvent.getTarget());
			if (webup.isDialogEnabled()) {
				FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("webup:nfiDialog");
			}
		}else if(webup.getDialog().hasDialogHistory()) {
			backDialog();
			if (webup.isDialogEnabled()) {
				FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("webup:nfiDialog");
			}
		}else {
			dialogClosedEvent.fire(new DialogClosedEvent());
		}
		
	}

	/**
	 * A null target steps back once; otherwise the history unwinds to the named target.
	 */
	public void onBack(@Observes BackEvent backEvent) {
		if (backEvent.getTarget() != null) {
			backTo(backEvent.getTarget());
		} else {
			back();
		}
	}

	/**
	 * Disables ajax on the widget named by the event, hides it and re-enables back scrolling on
	 * the client, then clears the server-side dialog state through dialogClosed.
	 */
	public void onDialogClosed(@Observes DialogClosedEvent dialogClosedEvent) {
		RequestContext.getCurrentInstance().execute(
				"PF('" + dialogClosedEvent.getDlg() + "').setAjax(false);PF('" + dialogClosedEvent.getDlg()
						+ "').hide();enableBackScrolling();");
		dialogClosed();
	}

	/**
	 * Adding webup:nfiDialog to the render ids sends the dialog content in the same response that
	 * shows it.
	 */
	public void onDialogOpened(@Observes DialogOpenedEvent dialogOpenedEvent) {
		RequestContext.getCurrentInstance().execute("PF('nfi').show()");
		FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("webup:nfiDialog");
	}

	/**
	 * Only a Scheda component opens a window on the event URL; a null or other component is
	 * ignored.
	 */
	public void onBrowserTabOpened(@Observes BrowserTabOpenedEvent browserTabOpenedEvent) throws IOException {
		TelbetixUIComponent comp = browserTabOpenedEvent.getTelbetixUIComponent();
		if (null != comp && comp instanceof Scheda) {
			RequestContext.getCurrentInstance()
					.execute("window.open('" + browserTabOpenedEvent.getUrl() + "');");
		}
	}

	/**
	 * Re-renders nfiDialog so the updated dialog content reaches the client.
	 */
	public void onDialogUpdated(@Observes DialogUpdatedEvent dialogUpdatedEvent) {
		FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("webup:nfiDialog");
	}

	/**
	 * An exit is handled exactly like a logout.
	 */
	public void onExit(@Observes ExitEvent exitEvent) {
		this.logout();
	}
	
	/**
	 * Closes the browser window on the client.
	 */
	public void onVirtualActionCloseTab(@Observes CloseTabEvent event) {
		RequestContext.getCurrentInstance().execute("window.close();");
	}
	
	/**
	 * Maps device feedback to client JavaScript. On a browser matching INDUSTRIAL_BROWSER the
	 * device functions are called. Elsewhere SPEAKS does nothing, and the other kinds use
	 * errorAlarm, confirmVibration or confirmSound. An empty parameter map sends fixed values;
	 * otherwise text or frec, dur and sil are taken from it.
	 */
	public void onDeviceEvent(@Observes DeviceEvent deviceEvent) {
		switch (deviceEvent.getKind()) {
		case SPEAKS:
			
			if(isIndustrialBrowser()) {
			if (deviceEvent.getPar().isEmpty()) {
				// With no parameters a fixed text is spoken.
				String text = "Browser Ivanti";
				RequestContext.getCurrentInstance().execute("voiceSpeak('" + text + "')");

			} else {
				String text = deviceEvent.getPar().get("text");
				// the text is embedded in a quoted JavaScript string
				RequestContext.getCurrentInstance()
						.execute("voiceSpeak('" + StringEscapeUtils.escapeJavaScript(text) + "')");
			}
		}
			
			break;
				
		case ERRORBEEP:
			if(isIndustrialBrowser()) {
				if (deviceEvent.getPar().isEmpty()) {
					// With no parameters all three beep values are 0.
					String frec = "0";
					String dur = "0";
					String sil = "0";
					RequestContext.getCurrentInstance().execute("errorBeepBrowser(" + frec + "," + dur + "," + sil + ")");
				} else {
					String frec = deviceEvent.getPar().get("frec");
					String dur = deviceEvent.getPar().get("dur");
					String sil = deviceEvent.getPar().get("sil");
					RequestContext.getCurrentInstance().execute("errorBeepBrowser(" + toJsNumber(frec) + ","
							+ toJsNumber(dur) + "," + toJsNumber(sil) + ")");
				}
			}
			else {
				RequestContext.getCurrentInstance().execute("errorAlarm()");
			}
			break;
		
		case VIBRATE:
			if (isIndustrialBrowser()) {
				RequestContext.getCurrentInstance().execute("vibrationDevice()");
			}
			else {
				RequestContext.getCurrentInstance().execute("confirmVibration()");
			}
			break;
		// Any kind other than SPEAKS, ERRORBEEP and VIBRATE is treated as a confirmation beep.
		default:
			if(isIndustrialBrowser()) {
			if (deviceEvent.getPar().isEmpty()) {
				String frec = "0";
				String dur = "0";
				String sil = "0";
				RequestContext.getCurrentInstance().execute("confirmBeepBrowser(" + frec + "," + dur + "," + sil + ")");
				// Leaves the switch early so the parameter branch below is skipped.
				break;
			}
			String frec = deviceEvent.getPar().get("frec");
			String dur = deviceEvent.getPar().get("dur");
			String sil = deviceEvent.getPar().get("sil");
			RequestContext.getCurrentInstance().execute("confirmBeepBrowser(" + toJsNumber(frec) + ","
					+ toJsNumber(dur) + "," + toJsNumber(sil) + ")");
			}
			else {
				RequestContext.getCurrentInstance().execute("confirmSound()");
			}
			break;
		}
	}

	/**
	 * A missing value becomes the literal null. Anything else is escaped and wrapped in
	 * Number('...'), so it stays inside a quoted string argument. For example "440" gives
	 * Number('440') and "abc" gives Number('abc'), which evaluates to NaN.
	 */
	private static String toJsNumber(String value) {
		return value == null ? "null" : "Number('" + StringEscapeUtils.escapeJavaScript(value) + "')";
	}

	public void onHardRefresh(@Observes HardrefreshEvent e) throws MalformedURLException, IOException {
		// Hard-refreshes the subsection keyed by the event's component.
		hardRefresh(e.getComponent().getKey());
	}

	/**
	 * The tab id is cut after its first four characters to get the component key, so xxxxK1 gives
	 * K1. The component is reloaded only when it is not yet loaded or is marked refresh on click.
	 */
	public void onTabChanged(TabChangeEvent event) {
		if (event.getTab() != null) {
			TelbetixUIComponent ic = getWebup().getComponentManagerInstance().get()
					.getIdentifiableComponentByKey(event.getTab().getId().substring(4));
			if (null != ic && (!ic.isLoaded() || ic.isRefreshOnClick())) {
				updateSubsection(ic.getKey());
			}
		}

	}

	/**
	 * Gets url with context path.<br/>
	 * For instance: [schema]://[host]:[port]/[context-path]
	 * 
	 * @param ec
	 *            the ExternalContext
	 * @return the url with context path
	 * @throws MalformedURLException
	 *             if the URL is problematic
	 */
	private static String getBasicURL(ExternalContext ec) throws MalformedURLException {
		// The port is always written, even a default one, because URL keeps any port other than
		// -1.
		URL url = new URL(ec.getRequestScheme(), ec.getRequestServerName(), ec.getRequestServerPort(),
				ec.getRequestContextPath());
		return url.toExternalForm();
	}

	/**
	 * Gets the URL of the current page, including servlet path but excluding query
	 * string parameters.
	 * 
	 * @param ec
	 *            the ExternalContext
	 * @return the url of the current page, including servlet path but excluding
	 *         query string parameters
	 * @throws MalformedURLException
	 *             if the URL is problematic
	 */
	private static String getCurrentURL(ExternalContext ec) throws MalformedURLException {
		// Adds the servlet path; path info and query string are left out.
		URL url = new URL(getBasicURL(ec) + ec.getRequestServletPath());
		return url.toExternalForm();
	}

	/**
	 * Gets the query string for javax.faces.ViewState.
	 * 
	 * @return the query string for javax.faces.ViewState
	 */
	private static String getViewStateQueryString() {
		// Produces javax.faces.ViewState= followed by the current serialized view state.
		StringBuilder s = new StringBuilder();
		s.append("javax.faces.ViewState=");
		s.append(getViewState());
		return s.toString();
	}

	/**
	 * Fires actionsExecute only for a non-null, non-empty action list.
	 */
	public void manageActions(TelbetixUIComponent c) {
		if (null == c.getActions()) {
			return;
		}
		if (c.getActions().isEmpty()) {
			return;
		}
		actionsExecute.fire(c);
	}

	/**
	 * Gets the URL of the current page as a bookmarking URL, including
	 * javax.faces.ViewState request parameter.
	 * 
	 * @return the URL of the current page as a bookmarking URL, including
	 *         javax.faces.ViewState request parameter
	 * @throws MalformedURLException
	 *             if the URL is problematic
	 */
	public static String refreshURL() throws MalformedURLException {
		StringBuilder sb = new StringBuilder(getCurrentURL(FacesContext.getCurrentInstance().getExternalContext()));
		sb.append("?").append(getViewStateQueryString());
		return sb.toString();
	}

	public static String getViewState() {
		FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getStateManager().getViewState(fc);
	}

	/**
	 * Same value as the static getViewState, exposed as an instance getter.
	 */
	public String getVueState() {
		FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getStateManager().getViewState(fc);
	}

	/**
	 * Clears the current component and fires a data update for it; nothing happens without a Webup
	 * or a current component.
	 */
	public void refresh() {
		if (null != getWebup() && null != getWebup().getComponent()) {
			TelbetixUIComponent comp = getWebup().getComponent();
			comp.clear();
			getWebup().getDataUpdateEvent().fire(getWebup().getComponent());
		}
	}

	/**
	 * withRedirect chooses a full hardRefresh over an in-place updateSubsection.
	 */
	public void refreshSubsection(String idSub, boolean withRedirect) throws MalformedURLException, IOException {
		if (withRedirect) {
			hardRefresh(idSub);
		} else {
			updateSubsection(idSub);
		}
	}

	/**
	 * Expects a dialog to be open; its component is cleared and then reloaded through a data
	 * update.
	 */
	public void refreshDialog() {
		getWebup().getDialog().getComponent().clear();
		getWebup().getDataUpdateEvent().fire(getWebup().getDialog().getComponent());
	}

	/**
	 * Turning debug on also fires SelFirstEvent(false, ""); turning it off fires nothing.
	 */
	public void setDebug(boolean debug) {
		getWebup().setDebug(debug);
		if (debug) {
			getWebup().getSelFirstSource().fire(new SelFirstEvent(false, ""));
		}
	}

	public void setForcedXml(String forcedXml) {
		this.forcedXml = forcedXml;
	}

	public void setLogoutEvent(Event<LogoutEvent> logoutEvent) {
		this.logoutEvent = logoutEvent;
	}

	/**
	 * Stores "lat,long" in *POSITION and each part separately. A missing parameter appears as the
	 * text null in *POSITION.
	 */
	public void setPosition() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String latitude = params.get("lat");
		String longitude = params.get("long");
		getWebup().put("*POSITION", latitude + "," + longitude);
		getWebup().put("*POSITION.LAT", latitude);
		getWebup().put("*POSITION.LNG", longitude);
	}

	void setRefreshEvent(Event<Webup> refreshEvent) {
		this.refreshEvent = refreshEvent;
	}

	public void setSeverityGrowl(String severityGrowl) {
		this.severityGrowl = severityGrowl;
	}

	public void setUtilityDAO(Instance<FunUtilityDAO> utilityDAO) {
		this.utilityDAO = utilityDAO;
	}

	void setWebup(Webup webup) {
		this.webup = webup;
	}

	/**
	 * Unlike setDebug, this goes through handleDebugSwitch. That method clears logs when debug is
	 * now off and calls the server debug fun, and both read the flag after the toggle.
	 */
	public void toggleDebug() {
		this.getWebup().toggleDebug();
		this.getWebup().getSelFirstSource().fire(new SelFirstEvent(false, ""));
		handleDebugSwitch();
	}

	/**
	 * Inverts through isDebug, which is false without a logged user, so with no user this always
	 * sets debug on. Only the view is updated, with no log clearing or server call.
	 */
	public void switchDebugMode() {
		this.getWebup().setDebug(!this.isDebug());
		updateView();
	}

	/**
	 * Updates the position of the device by calling a function in JavaScript.
	 */
	public void updatePosition() {
		RequestContext.getCurrentInstance().execute("updatePosition();");
	}

	/**
	 * An unknown key adds a fatal faces message under the msg client id. A Section fires a data
	 * update for each of its components, not for itself. Any other TelbetixUIComponent is updated
	 * directly, and a match of neither kind is ignored.
	 */
	public void updateSubsection(String idSub) {
		IdentifiableComponent ic = getWebup().getComponentManagerInstance().get()
				.getIdentifiableComponentByKey(idSub);
		if (ic == null) {
			FacesContext.getCurrentInstance().addMessage("msg",
					new FacesMessage(FacesMessage.SEVERITY_FATAL, "Componente " + idSub + " null.", ""));
		} else if (ic instanceof Section) { // TODO: Distinguere i vari tag
											// dyn/tset/etc...
			if (((Section) ic).getHasComponents()) {
				((Section) ic).getComponents().stream()
						.forEach(comp -> getWebup().getDataUpdateEvent().fire(comp));
			}
		} else if (ic instanceof TelbetixUIComponent) {
			getWebup().getDataUpdateEvent().fire(ic);
		}
	}

	public void updateView() {
		if (null != getWebup()) {
			getWebup().updateView();
		}
	}

	/**
	 * Logs are cleared and the server switched before the view is updated, so the page shows the
	 * new state.
	 */
	public void handleDebugSwitch() {
		clearComponentsLogs();
		serverDebugSwitching();
		updateView();
	}

	/**
	 * Covers the active component and every history entry, each with its descendants.
	 */
	private void clearComponentsLogs() {
		clearComponentsLogs(getWebup().getActiveComponent());
		getWebup().getHistory().stream().forEach(hc -> {
			clearComponentsLogs(hc);
		});
	}

	/**
	 * Acts only when debug is off: the component's own log list is cleared, then the list of every
	 * BasicTelbetixUIComponent among its descendants.
	 */
	private void clearComponentsLogs(TelbetixUIComponent component) {
		if (!getWebup().isDebug()) {
			if (component instanceof BasicTelbetixUIComponent) {
				((BasicTelbetixUIComponent) component).getComponentLogs().getLogsList().clear();
			}
			component.descendantsStream().filter(c -> c instanceof BasicTelbetixUIComponent)
					.forEach(comp -> ((BasicTelbetixUIComponent) comp).getComponentLogs().getLogsList().clear());
		}

	}

	/**
	 * The flag set first makes the next closeTab skip its destroy and close-tab-session work and
	 * only reset the flag.
	 */
	public void hardRefresh(String idSub) throws MalformedURLException, IOException {
		getWebup().setHardRefreshInProgress(true);
		updateSubsection(idSub);
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		ec.redirect(WebUpController.refreshURL());
	}

	public void resetView() {
		// Returns the Webup to its first view.
		getWebup().backToFirst();
	}

	/**
	 * fun and sfunction come from the named login module, and each falls back to the session's
	 * login module when null. After the reset, with neither value filled only the view is updated.
	 */
	public void backHome() {
		LoginModule lm = loginManager.getLoginModule(getSessionManager().getLoginModuleName());
		String funFromRequest = lm.getFun()==null?sessionManager.getLoginModule().getFun():lm.getFun();
		String sFunFromRequest = lm.getSfunction()==null?sessionManager.getLoginModule().getSfunction():lm.getSfunction();
		resetView();
		// if only fun is filled, execute function, after return to the homepage
		if (StringUtils.isNotBlank(funFromRequest) && StringUtils.isBlank(sFunFromRequest)) {
			getWebup().clearHistory();
			webupProvider.executeFun(webup.evaluateExpression("[*SFunction]"));
		} else if (StringUtils.isNotBlank(sFunFromRequest)) {
			// A non-blank sfunction wins over fun; it is evaluated before being executed.
			getWebup().clearHistory();
			webupProvider.executeFun(webup.evaluateExpression(sFunFromRequest));
		} else {
			this.updateView();
		}
	}

	/**
	 * zoomComponent pushes a history entry, so back() here steps off the zoomed view.
	 */
	public void toggleZoom(TelbetixUIComponent comp) {
		if (!comp.isZoomed()) {
			zoomComponent(comp);
		} else {
			this.back();
		}
	}

	/**
	 * Loads the component if needed, makes it current, links it to the Webup and pushes history
	 * before marking it zoomed and firing the view update.
	 */
	public void zoomComponent(TelbetixUIComponent comp) {
		if (!comp.isLoaded()) {
			updateSubsection(comp.getKey());
		}
		getWebup().setComponent(comp);
		comp.setWebup(getWebup());
		getWebup().pushHistory();
		comp.setZoomed(true);
		this.viewUpdateEvent.fire(getWebup());
	}

	/**
	 * The base is the request URL minus its URI, plus the context path. With module M and resolved
	 * fun F(A;B;C), the result is base?mod=M&fun=F(A;B;C). escape applies JavaScript escaping to
	 * the fun only.
	 */
	public String retrieveEXDPath(TelbetixUIComponent c, boolean escape) {
		String funResolved = c.evaluateExpression(c.getFun()).trim();
		if (escape) {
			funResolved = StringEscapeUtils.escapeJavaScript(funResolved);
		}
		String loginModule = getSessionManager().getLoginModuleName().trim();
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
				.getRequest();
		String reqPath = request.getRequestURL().toString().replace(request.getRequestURI().substring(0), "")
				+ request.getContextPath();
		return reqPath + "?mod=" + loginModule + "&fun=" + funResolved;
	}

	/**
	 * Same as retrieveEXDPath, except that the fun is parsed, its setup setup part is set to null,
	 * and it is written back as text.
	 */
	public String retrieveEXDPathCopylink(TelbetixUIComponent c, boolean escape) throws UnsupportedEncodingException, UnsupportedEncodingException {
		String funResolved = c.evaluateExpression(c.getFun()).trim();
		if (escape) {
			funResolved = StringEscapeUtils.escapeJavaScript(funResolved);
		}
		String loginModule = getSessionManager().getLoginModuleName().trim();
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
				.getRequest();
		String reqPath = request.getRequestURL().toString().replace(request.getRequestURI().substring(0), "")
				+ request.getContextPath();
		
		FUN fun = new FUNParser().parse(funResolved);
		fun.setSetupSetup(null);
		return reqPath + "?mod=" + loginModule + "&fun=" + fun.toString();
	}

	/**
	 * Stores the appRunIntoElectron request parameter in the session's *INELECTRON variable; a
	 * missing parameter is stored as null.
	 */
	public void retrieveAppRunIntoElectron() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String appRunIntoElectron = params.get("appRunIntoElectron");
		getSessionManager().getLooVar().put("*INELECTRON", appRunIntoElectron);
	}

	public void handleAppRunIntoElectron() {
		RequestContext.getCurrentInstance().execute("electron.appRunIntoElectron()");
	}

	/**
	 * Runs only with server debug enabled. It calls the fun in [*DBGM_ATT] when debug is now on,
	 * or in [*DBGM_DIS] when off, and skips a null or empty value.
	 */
	private void serverDebugSwitching() {
		if (null != getWebup() && getSessionManager().getProtocolSettings().isServerDebugEnabled()) {
			String funDebugSwitch;
			if (!getWebup().isDebug()) {
				funDebugSwitch = getWebup().evaluateExpression("[*DBGM_DIS]");
			} else {
				funDebugSwitch = getWebup().evaluateExpression("[*DBGM_ATT]");
			}
			if (null != funDebugSwitch && !"".equals(funDebugSwitch)) {
				LOGGER.info("Debug switched, calling {}", funDebugSwitch);
				this.getUtilityDAO().get().getXML(funDebugSwitch);
			}
		}
	}

	/**
	 * Null when the component has no sub note; otherwise the note after expression evaluation.
	 */
	public String getResolvedSubNode(TelbetixUIComponent c) {
		if (c.getSubNote() != null) {
			return c.evaluateExpression(c.getSubNote());
		}
		return null;
	}

	public String getMenuSearchFun() {
		return funBuilder.buildAsString(FunHelper.MENU_SEARCH_FUN);
	}

	public String getMenuChronologyFun() {
		return funBuilder.buildAsString(FunHelper.MENU_CHRONOLOGY_FUN);
	}

	public String getMenuWorklistFun() {
		// Unlike the other menu funs, the worklist fun comes from the protocol settings.
		return funBuilder.buildAsString(getSessionManager().getProtocolSettings().getMenuWorklistFun());
	}

	public String getMenuCartFun() {
		return funBuilder.buildAsString(FunHelper.GET_CART);
	}

	WebUPUser getLoggedUser() {
		return loggedUser;
	}

	void setLoggedUser(WebUPUser loggedUser) {
		this.loggedUser = loggedUser;
	}

	public void toggleHelpMode() {
		getWebup().toggleHelpMode();
		this.viewUpdateEvent.fire(getWebup());
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	/**
	 * Uses object 1 of the fun of the section's parent component, or of the component's own fun
	 * when it has no section. The older editor gets a fixed EDTLET fun. The newer one fills the
	 * configured template, putting the upper-cased parameter in $FIL and the code in $MBR and
	 * emptying $LIB. G(PNLR) is appended in both cases.
	 */
	public void openScriptEditor(TelbetixUIComponent comp) {
		Section section = comp.getSection();
		String editorFun = "";
		FUN fun;
		if (null != section) {
			fun = new FUNParser().parse(comp.getSection().getParentComponent().getFun());
		} else {
			fun = new FUNParser().parse(comp.getFun());
		}
		if (!edtController.isNewEdtVersion()) {
			editorFun = "F(EDT;*EDTLET;LET) 1" + fun.getTelbetixObjs(1) + " G(PNLR)";
		} else {
			editorFun = edtController.getEdtFunVariable();
			editorFun = editorFun.replace("$FIL", fun.getTelbetixObjs(1).getParametro().toUpperCase());
			editorFun = editorFun.replace("$MBR", fun.getTelbetixObjs(1).getCodice().toUpperCase());
			editorFun = editorFun.replace("$LIB", "");
			editorFun = editorFun + " G(PNLR)";
		}
		this.webupProvider.executeFun(editorFun);
	}

	/**
	 * Empty when the component has no color. Key K1 with color RED gives .K1_colored {background:
	 * red !important;} plus the matching tab_K1 div rule.
	 */
	public String getBackgroundStyle(TelbetixUIComponent comp) {
		String backgroundStyle = "";
		String key = comp.getKey();
		String compColor = comp.getBackgroundColor();
		if (null != compColor && !"".equals(compColor)) {
			backgroundStyle = ".%1$s_colored {background: %2$s !important;}  div[id$=\"tab_%1$s\"] {background: %2$s !important;}";
			backgroundStyle = String.format(backgroundStyle, key, compColor.toLowerCase());
		}
		return backgroundStyle;
	}

	public void updateComponent(TelbetixUIComponent comp) {
		this.dataUpdateEvent.fire(comp);
	}

	public String getInclusion(TelbetixUIComponent component) {
		// Only EXD components include layout/div.xhtml; every other type gets null.
		return (ComponentType.EXD.equals(component.getComponentType()) ? "layout/div.xhtml" : null);
	}

	/**
	 * The forced value wins, then the main scheda's setting, then the session config's
	 * compatibility CSS flag.
	 */
	public boolean isLoocupCompatibility() {
		if (webup.getLoocupCompatibilityForced() != null) {
			return webup.getLoocupCompatibilityForced();
		} else {
			Scheda mainScheda = webup.getMainScheda();
			if (mainScheda != null && mainScheda.getLoocupCompatibility() != null) {
				return mainScheda.getLoocupCompatibility();
			} else {
				return getSessionManager().getWebUPConfig().isCompatibilityCSSEnabled();
			}
		}
	}

	/**
	 * Compares the simple class name, so only an object of class Scheda itself qualifies;
	 * pageBreak must equal yes, ignoring case.
	 */
	public boolean isPageBreak(TelbetixUIComponent comp) {
		if (comp != null && comp.getClass().getSimpleName().equals("Scheda")) {
			if (((Scheda) comp).getPageBreak() != null && ((Scheda) comp).getPageBreak().toLowerCase().equals("yes")) {
				return true;
			}
		}
		return false;
	}

	public void toggleLoocupCompatibility() {
		// Forces the opposite of the current effective value, which from then on overrides the
		// scheda and config settings.
		webup.setLoocupCompatibilityForced(!isLoocupCompatibility());
		updateView(); 
	}
	
	/**
	 * Case-insensitive substring match of INDUSTRIAL_BROWSER in the User-Agent.
	 */
	public boolean isIndustrialBrowser() {
		UAgentInfo agentInfo = UserAgentUtils
				.toUAgentInfo((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
		if (agentInfo.getUserAgent().toLowerCase().contains(INDUSTRIAL_BROWSER)) {
			return true;
		}
		return false;
	}

	/**
	 * The field's Key attribute, read through its graphic component, decides first: YES enables
	 * and any other non-empty value disables. When it is absent or empty, the component's setting
	 * decides, and with no component the result is false.
	 */
	public boolean isEnableKeyboard(BasicTelbetixUIComponent comp, InputField field) {
		String key = null;
		if (field != null && field.getGraphComp() != null) {
			key = field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Key");
		}
		if (comp != null && (key == null || key.isEmpty())) {
			return comp.getEnableKeyboard();
		}
		return "YES".equals(key);
	}


	/**
	 * Opens only when the fun has a setup parameter. The field carries an object built from that
	 * parameter and the component itself, and is named SectionConfigurator so
	 * configuratorSubmitted will handle it.
	 */
	public void showConfiguratorDialog(TelbetixUIComponent comp) {
		String funSP = getFunSP(comp);
		if (null != funSP && !funSP.isEmpty()) {
			ConfiguratorField confField = new ConfiguratorField(new InputFieldPlaceHolder());
			confField.setTelbetixObject(new TelbetixObject(funSP));
			confField.setName("SectionConfigurator");
			confField.setParentConfigurator(null);
			// The field F of the configurator holds the component's trimmed fun, which is why
			// configuratorSubmitted strips a doubled "F(F(" prefix on the way back.
			confField.setValue("F(" + comp.getFun().trim() + ")");
			confField.setComp(comp);
			this.configuratorFieldEmitter.fire(confField);
		}
	}

	/**
	 * Acts only on names starting with SectionConfigurator. A value F(F(A;B;C)) becomes F(A;B;C)
	 * through substring(2, length-1). The reparsed fun is set on the component, which is then
	 * switched through viewAsController with its own type.
	 */
	public void configuratorSubmitted(@Observes @Submitted ConfiguratorField confField) {
		if (null != confField.getName() && (null == confField.getName() || confField.getName().startsWith("SectionConfigurator"))) {
			String confFieldFun = confField.getValue().trim();
			if (confFieldFun.startsWith("F(F(")) {
				confFieldFun = confFieldFun.substring(2, confFieldFun.length()-1);
			}
			FUN fun = new FUNParser().parse(confFieldFun);
			confField.getComp().setFun(fun.toString());
			this.viewAsController.handleSwitchTo((BasicTelbetixUIComponent) confField.getComp(),
					confField.getComp().getComponentType());
		}
	}

	/**
	 * True when the parsed fun has a non-null, non-empty setup parameter.
	 */
	public boolean funHasSP(TelbetixUIComponent comp) {
		FUN fun = new FUNParser().parse(comp.getFun());
			return (fun.getSetupParametro() != null && !fun.getSetupParametro().isEmpty());
	}

	/**
	 * Returns "" rather than null when there is no setup parameter, which is what
	 * showConfiguratorDialog tests.
	 */
	public String getFunSP(TelbetixUIComponent comp) {
		String funSP = "";
		if (funHasSP(comp)) {
			FUN fun = new FUNParser().parse(comp.getFun());
			funSP = fun.getSetupParametro();
		}
		return funSP;

	}

}
