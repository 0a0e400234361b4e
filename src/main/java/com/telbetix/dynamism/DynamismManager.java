/*
 * Takes a dynamism from its condition check to its effect on the current page. execute applies the
 * assignments and evaluates the FUN text, then either reloads the targeted components through the
 * DataUpdate event or hands the parsed FUN to run. run sorts FUNs into virtual actions, FUNs held
 * back by their graphic setup, non-visual components and visual components placed by graphic mode.
 * The page is shared state, resolved anew from the injected Instance at each use. Almost every
 * outcome is an event fired to observers rather than work done here.
 */
package com.telbetix.dynamism;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.CallUpdateEvent;
import com.telbetix.event.CloseTabEvent;
import com.telbetix.event.MessageEvent;
import com.telbetix.event.SVFEvent;
import com.telbetix.fun.FunBuilder;
import com.telbetix.gui.BackEvent;
import com.telbetix.gui.BrowserTabOpenedEvent;
import com.telbetix.gui.DeviceEvent;
import com.telbetix.gui.DialogBackEvent;
import com.telbetix.gui.DialogOpenedEvent;
import com.telbetix.gui.DialogUpdatedEvent;
import com.telbetix.gui.PanelBackEvent;
import com.telbetix.gui.SliderPanelOpenedEvent;
import com.telbetix.gui.SliderPanelUpdatedEvent;
import com.telbetix.hardrefresh.HardrefreshEvent;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.notify.NotifyEvent;
import com.telbetix.notify.NotifyNotVisual;
import com.telbetix.notify.PropagateNotify;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.webui.ActionsExecute;
import com.telbetix.webui.CurrentFun;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fbk.FBK;
import it.zenviro.comp.gui.Dialog;
import it.zenviro.comp.gui.GraphicSetup;
import it.zenviro.comp.gui.SliderPanel;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.svf.SVF;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

/**
 * Runs dynamisms: the FUN of a dynamism, with its implicit variables and its component's put in,
 * either loads the components it targets again, or does what the page does itself (a virtual FUN:
 * F(*VIRTUAL;action;parameter)), or runs a feedback, or hands a file (SVF) to the desktop shell,
 * or shows the component it names: in the main area (recorded in the history), in the dialog
 * (G(DLG)), in the slider panel (G(PNLR), G(PNLL)) or in a new browser tab (G(TAB)). A FUN whose
 * graphic setup SG(..) asks for a confirmation, an alert, a selected row or an OAuth2 sign-in is
 * handed to the one who asks (GraphicSetup) instead.
 */
@RequestScoped
public class DynamismManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken through Instance so the current page is looked up at each get() and not fixed when
	 * this bean is injected.
	 */
	@Inject
	@Current
	private Instance<Webup> webup;

	@Inject
	private ComponentManager componentManager;

	@Inject
	private FunBuilder funBuilder;

	/**
	 * ComponentManager.onDataUpdate observes this event: it clears the component, reloads it
	 * through its DAO and redraws the page.
	 */
	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;

	@Inject
	private Event<NotifyEvent> notifyEvent;

	@Inject
	@NotifyNotVisual
	private Event<TelbetixUIComponent> notifyNotVisualEvent;

	@Inject
	@PropagateNotify
	private Event<FBK> propagateNotifyEvent;

	@Inject
	private Event<MessageEvent> messageEvent;

	@Inject
	private Event<SVFEvent> svfEvent;

	@Inject
	private Event<DialogOpenedEvent> dialogOpenedEvent;

	@Inject
	private Event<DialogUpdatedEvent> dialogUpdatedEvent;

	@Inject
	private Event<SliderPanelOpenedEvent> sliderPanelOpenedEvent;

	@Inject
	private Event<SliderPanelUpdatedEvent> sliderPanelUpdatedEvent;

	@Inject
	private Event<BrowserTabOpenedEvent> browserTabOpenedEvent;

	@Inject
	private Event<BackEvent> backEvent;

	@Inject
	private Event<DialogBackEvent> dialogBackEvent;

	@Inject
	private Event<PanelBackEvent> panelBackEvent;

	@Inject
	private Event<CloseTabEvent> closeTabEvent;

	@Inject
	private Event<DeviceEvent> deviceEvent;

	@Inject
	private Event<HardrefreshEvent> hardrefreshEvent;

	@Inject
	private Event<CallUpdateEvent> callUpdateEvent;

	@Inject
	private Event<GraphicSetup> graphicSetupEvent;

	/** Runs the dynamism, when its condition holds. */
	public void execute(Dynamism d) {
		// A null or disabled dynamism does nothing, not even its assignments.
		if (d == null || !d.checkEnabled()) {
			return;
		}
		TelbetixUIComponent owner = d.getOwner();
		// The dynamism's variables are assigned on the owner before its FUN text is evaluated.
		// Only owners of the basic component class receive them.
		if (owner instanceof BasicTelbetixUIComponent) {
			((BasicTelbetixUIComponent) owner).executeAssignments(d.getVariables());
		}
		String text = d.evaluatedExec();
		// If the evaluated text is blank, nothing happens: no target is reloaded and no FUN is
		// run.
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		// With targets, the text becomes the FUN of each target found on the page, and each target
		// is reloaded. Keys that match no component are skipped silently, and run() is never
		// reached.
		if (!d.getTargets().isEmpty()) {
			for (String key : d.getTargets()) {
				TelbetixUIComponent target = componentManager.getIdentifiableComponentByKey(key);
				if (target != null) {
					target.setFun(text);
					dataUpdateEvent.fire(target);
				}
			}
			return;
		}
		// Without targets, the owner is the source, or the page when the owner is null.
		run(owner == null ? webup.get() : owner, funBuilder.buildStrFun(text));
	}

	/** Runs the actions of the component. */
	public void onActions(@Observes @ActionsExecute TelbetixUIComponent component) {
		// Each action goes through execute, so each one checks its own condition.
		component.getActions().forEach(this::execute);
	}

	/** Runs a FUN chosen in a menu. */
	public void onCurrentFun(@Observes @CurrentFun String fun) {
		// A menu FUN is wrapped in a page-owned dynamism with no targets, so it always reaches run
		// with the page as source.
		execute(new Dynamism(webup.get()).exec(fun));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void run(TelbetixUIComponent source, FUN fun) {
		if (fun.isEmpty()) {
			return;
		}
		if (fun.isVirtual()) {
			virtual(source, fun);
			return;
		}
		// The guard binds the source's row. If any of the five flags holds, the whole FUN goes to
		// GraphicSetup observers and nothing below runs: no notify, no load.
		GraphicSetup guard = new GraphicSetup(fun, null);
		guard.checkRowOf(source);
		if (guard.isAskConf() || guard.isSlowF() || guard.isChkRowSel() || guard.isSimpleAlert() || guard.isOauth2Mode()) {
			graphicSetupEvent.fire(guard);
			return;
		}
		Webup page = webup.get();
		// The notify event fires before the component is loaded, tied to the page's active
		// component, or to the page when there is none.
		if (fun.getNotify() != null) {
			NotifyEvent event = new NotifyEvent();
			event.setFun(fun);
			event.setWebupComponent(page.getActiveComponent() == null ? page : page.getActiveComponent());
			event.setStartingComponent(source);
			notifyEvent.fire(event);
		}
		// An unknown program name is shown as an error message and stops the run; no exception is
		// thrown.
		ComponentType type = ComponentType.fromFunComponentName(fun.getProgramma()).orElse(null);
		if (type == null) {
			error("No component " + fun.getProgramma() + " for " + fun);
			return;
		}
		// A fresh key on each run makes every run build a distinct component.
		BasicTelbetixUIComponent comp = type.newComponent(Scheda.newKey(type.name()));
		comp.setFun(fun.toString());
		ComponentDAO dao = CDIServiceLocator.createInstance(type.getTypeLiteral().getType());
		dao.load(comp, page);
		// Non-visual components are never placed on the page. An FBK first propagates its notify
		// and then runs its own actions through execute, which can lead back into run. Every
		// non-visual component fires the not-visual notify before the redraw.
		if (!type.isVisual()) {
			if (comp instanceof FBK) {
				propagateNotifyEvent.fire((FBK) comp);
				List<Dynamism> actions = comp.getActions();
				if (actions != null) {
					actions.forEach(this::execute);
				}
			}
			if (comp instanceof SVF) {
				svfEvent.fire(new SVFEvent((SVF) comp));
			}
			notifyNotVisualEvent.fire(comp);
			page.updateView();
			return;
		}
		// The mode is normalised to be null-safe, trimmed and upper case, e.g. " pnll " becomes
		// "PNLL", which opens a left panel. Any other PNL mode, bare "PNL" included, goes right.
		String mode = fun.getGraphicMode() == null ? "" : fun.getGraphicMode().trim().toUpperCase(Locale.ROOT);
		if (mode.startsWith("PNL")) {
			// The first PNL FUN creates and enables the panel; later ones reuse it, and the side
			// given then is ignored.
			if (page.getSliderPanel() == null) {
				page.setSliderPanel(new SliderPanel(comp, mode.endsWith("L") ? "left" : "right"));
				page.setPanelEnabled(true);
				sliderPanelOpenedEvent.fire(new SliderPanelOpenedEvent());
			} else {
				page.getSliderPanel().show(comp);
				sliderPanelUpdatedEvent.fire(new SliderPanelUpdatedEvent());
			}
		} else if (mode.startsWith("DLG") || mode.startsWith("POP")) {
			// A dialog that exists but is disabled is replaced rather than reused. POP is treated
			// the same as DLG.
			if (page.getDialog() == null || !page.isDialogEnabled()) {
				page.setDialog(new Dialog(comp));
				page.setDialogEnabled(true);
				dialogOpenedEvent.fire(new DialogOpenedEvent());
			} else {
				page.getDialog().show(comp);
				dialogUpdatedEvent.fire(new DialogUpdatedEvent());
			}
		} else if (mode.startsWith("TAB")) {
			// In TAB mode the component is not placed on this page; the event carries it together
			// with the URL that reopens the FUN.
			browserTabOpenedEvent.fire(new BrowserTabOpenedEvent(comp, pageUrl(fun)));
		} else {
			// Any other mode, including none, replaces the main component. The history is pushed
			// after the component is set, so the new component is recorded.
			page.setComponent(comp);
			page.pushHistory();
			page.updateView();
		}
	}

	/** The page's URL that opens the FUN. */
	private static String pageUrl(FUN fun) {
		FacesContext context = FacesContext.getCurrentInstance();
		try {
			// The FUN is URL-encoded as a query value, e.g. with context path "/app", "A;B" gives
			// "/app/protected/web/webup.jsf?fun=A%3BB".
			return context.getExternalContext().getRequestContextPath() + "/protected/web/webup.jsf?fun="
					+ URLEncoder.encode(fun.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so this branch only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What the page does itself: BACK, DLG.BACK, PNL.BACK (to the component of the key given as
	 * parameter, or one step), CLOSE.TAB, SPEAKS, ERRORBEEP, VIBRATE, BEEP (with the parameters
	 * of P(..)), HARD.REFRESH, CALL.UPDATE (submits the component).
	 */
	private void virtual(TelbetixUIComponent source, FUN fun) {
		// An empty virtual parameter is passed on as null.
		String target = fun.getVirtualFUNParam().isEmpty() ? null : fun.getVirtualFUNParam();
		// The P(..) parameter is compiled into a name-to-value map; of the cases below, only the
		// device actions use it.
		Map<String, String> params = fun.getParametro() == null ? Collections.emptyMap()
				: AssigmentExecutor.compileAsNameValueMap(fun.getParametro());
		// Names match case-insensitively, e.g. "beep" is handled as BEEP.
		switch (fun.getFunzione().toUpperCase(Locale.ROOT)) {
			case "BACK":
				backEvent.fire(new BackEvent(target));
				break;
			case "DLG.BACK":
				dialogBackEvent.fire(new DialogBackEvent(target));
				break;
			case "PNL.BACK":
				panelBackEvent.fire(new PanelBackEvent(target));
				break;
			case "CLOSE.TAB":
				closeTabEvent.fire(new CloseTabEvent());
				break;
			case "SPEAKS":
			case "ERRORBEEP":
			case "VIBRATE":
			case "BEEP":
				// The upper-cased name is looked up as the DeviceEvent.Kind constant of the same
				// name.
				deviceEvent.fire(new DeviceEvent(DeviceEvent.Kind.valueOf(fun.getFunzione().toUpperCase(Locale.ROOT)), params));
				break;
			case "HARD.REFRESH":
				hardrefreshEvent.fire(new HardrefreshEvent(source));
				break;
			case "CALL.UPDATE":
				callUpdateEvent.fire(new CallUpdateEvent(source, fun));
				break;
			default:
				// An unknown virtual name only produces an error message.
				error("No virtual action " + fun.getFunzione());
		}
	}

	/**
	 * Builds an ERROR-gravity message with no component attached, and fires it for display.
	 */
	private void error(String text) {
		TelbeTixMessage message = new TelbeTixMessage();
		message.setMessage(text);
		message.setGravity(TelbeTixMessage.Gravity.ERROR);
		MessageEvent event = new MessageEvent();
		event.setTelbetixMessage(message);
		messageEvent.fire(event);
	}
}
