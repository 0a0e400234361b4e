package it.zenviro.comp.gui;

import com.telbetix.data.ComponentManager;
import com.telbetix.menu.MainMenu;
import com.telbetix.menu.TopBarMenu;
import com.telbetix.setup.wizard.SetupWizard;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.webui.SelFirstEvent;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;

/**
 * The page of a session: the main component and the history of the ones shown before it, the
 * dialog and the slider panel, the menus, the styles and setups of the page, and its flags. Its
 * variables sit over the session's.
 */
public class Webup extends BasicTelbetixUIComponent implements StylesContainer {

	private static final long serialVersionUID = 1L;

	/** The last error the browser reported. */
	public static class WebupError implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String message;

		private final String stackTrace;

		private final String type;

		WebupError(String message, String stackTrace, String type) {
			this.message = message;
			this.stackTrace = stackTrace;
			this.type = type;
		}

		public String getMessage() {
			return message;
		}

		public String getStackTrace() {
			return stackTrace;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Transient: after deserialization these events and instances are null.
	 */
	private final transient Event<TelbetixUIComponent> componentDestroyedSource;

	private final transient Event<TelbetixUIComponent> notifyEvent;

	private final transient Event<TelbetixUIComponent> iflFunEvent;

	private final transient Event<IdentifiableComponent> dataUpdateEvent;

	private final transient Event<SelFirstEvent> selFirstSource;

	private final transient Instance<ComponentManager> componentManagerInstance;

	private final transient Instance<SchedaDAO> instanceSchedaDAO;

	private TelbetixUIComponent component;

	private final List<TelbetixUIComponent> history = new ArrayList<>();

	private Dialog dialog;

	/**
	 * The dialog can stay set while this is false; getActiveComponent then ignores it.
	 */
	private boolean dialogEnabled;

	private SliderPanel sliderPanel;

	private boolean panelEnabled;

	private Map<String, Map<String, String>> styles = new LinkedHashMap<>();

	/**
	 * EnumMap keeps the setups in the order of SetupKey's constants and takes no null key.
	 */
	private final Map<SetupKey, Setup> setupMap = new EnumMap<>(SetupKey.class);

	private MainMenu mainMenu;

	private TopBarMenu topBarMenu;

	private TelbetixTreeNode plusNode;

	private GraphicSetup graphicSetup;

	private SetupWizard setupWizard;

	private ConfiguratorField workingConfigurator;

	private MultipleConfiguratorField multiConfigField;

	private TelbetixObject user = new TelbetixObject();

	/**
	 * The JVM's default locale at creation, until setLocale changes it.
	 */
	private Locale locale = Locale.getDefault();

	private String initXml;

	private WebupError lastError;

	private boolean debug;

	private boolean helpMode;

	private boolean hardRefreshInProgress;

	/**
	 * Null means not forced. The setter only ever stores true or false, so once set it never
	 * returns to null.
	 */
	private Boolean loocupCompatibilityForced;

	private boolean errorDialogOpened;

	private boolean debugDialogOpened;

	private boolean searchDialogOpened;

	private boolean searchFltMatDialogOpened;

	private boolean treeDialogOpened;

	private boolean imgZoomDialogOpened;

	public Webup(Event<TelbetixUIComponent> componentDestroyedSource, Event<TelbetixUIComponent> notifyEvent,
			Event<TelbetixUIComponent> iflFunEvent, Event<IdentifiableComponent> dataUpdateEvent, Event<SelFirstEvent> selFirstSource,
			Instance<ComponentManager> componentManagerInstance, Instance<SchedaDAO> instanceSchedaDAO) {
		super("webup");
		this.componentDestroyedSource = componentDestroyedSource;
		this.notifyEvent = notifyEvent;
		this.iflFunEvent = iflFunEvent;
		this.dataUpdateEvent = dataUpdateEvent;
		this.selFirstSource = selFirstSource;
		this.componentManagerInstance = componentManagerInstance;
		this.instanceSchedaDAO = instanceSchedaDAO;
		setWebup(this);
	}

	/** The page counts as a screen. */
	@Override
	public ComponentType getComponentType() {
		return ComponentType.EXD;
	}

	/** The main component. */
	public TelbetixUIComponent getComponent() {
		return component;
	}

	public void setComponent(TelbetixUIComponent component) {
		this.component = component;
	}

	/** The FUN of the main component. */
	@Override
	public String getFun() {
		// "" rather than null when there is no main component.
		return component == null ? "" : component.getFun();
	}

	/** The title of the main component. */
	@Override
	public String getTitle() {
		return component == null ? "" : component.getTitle();
	}

	/** The FUN set on the page itself (the terminal's comp load), which its data update runs. */
	public String getPageFun() {
		// super.getFun is the FUN of the page itself, since getFun here gives the main
		// component's.
		return super.getFun();
	}

	/** The component the user works on: the dialog's when a dialog is open, else the main one. */
	public TelbetixUIComponent getActiveComponent() {
		// A dialog that is set but not enabled leaves the main component active.
		return dialog != null && dialogEnabled ? dialog.getComponent() : component;
	}

	/** The main components shown so far, the current one last. */
	public List<TelbetixUIComponent> getHistory() {
		return history;
	}

	/** Records the main component as the latest of the history. */
	public void pushHistory() {
		// Compared by identity: pushing the same component twice in a row adds it once, but it can
		// still appear again later.
		if (component != null && (history.isEmpty() || history.get(history.size() - 1) != component)) {
			history.add(component);
		}
	}

	/**
	 * Shows again the main component shown before the current one.
	 *
	 * @param update whether the page is redrawn at once
	 */
	public void back(boolean update) {
		// The first component is never removed; with one or none, back at most redraws the page.
		if (history.size() > 1) {
			TelbetixUIComponent left = history.remove(history.size() - 1);
			// The leaving component is unzoomed and announced as destroyed before the previous one
			// becomes main.
			left.setZoomed(false);
			getComponentDestroyedSource().fire(left);
			component = history.get(history.size() - 1);
			// The previous component is reloaded only when its data is not loaded.
			if (!component.isLoaded()) {
				getDataUpdateEvent().fire(component);
			}
		}
		if (update) {
			updateView();
		}
	}

	/** Shows again the first main component. */
	public void backToFirst() {
		while (history.size() > 1) {
			// Each step passes false, so the page is redrawn once, after the loop.
			back(false);
		}
		updateView();
	}

	public void clearHistory() {
		history.clear();
		// Afterwards the history holds only the current main component, or nothing when there is
		// none.
		pushHistory();
	}

	/** Asks the page to redraw its main area. */
	public void updateView() {
		FacesContext context = FacesContext.getCurrentInstance();
		// Outside a faces request, or in one that is not ajax, nothing is added; a full request
		// renders the whole page.
		if (context != null && context.getPartialViewContext().isAjaxRequest()) {
			// The same string as the key the page is built with.
			context.getPartialViewContext().getRenderIds().add("webup");
		}
	}

	/** The component of that key in the history; null when none. */
	public TelbetixUIComponent isTargetInHistory(String key) {
		return find(history, key);
	}

	public TelbetixUIComponent isTargetInDialogHistory(String key) {
		return dialog == null ? null : find(dialog.getDialogHistory(), key);
	}

	public TelbetixUIComponent isTargetInPanelHistory(String key) {
		return sliderPanel == null ? null : find(sliderPanel.getPanelHistory(), key);
	}

	private static TelbetixUIComponent find(List<TelbetixUIComponent> list, String key) {
		// The first match in list order.
		return list.stream().filter(c -> c.getKey().equals(key)).findFirst().orElse(null);
	}

	/** Redraws the active component after a dialog or panel it opened went back. */
	public void notifyField() {
		updateView();
	}

	@Override
	public Stream<TelbetixUIComponent> descendantsStream() {
		// The main component is added only when the history lacks it; dialog and panel components
		// are added without that check, so a component can appear twice.
		List<TelbetixUIComponent> shown = new ArrayList<>(history);
		if (component != null && !shown.contains(component)) {
			shown.add(component);
		}
		if (dialog != null) {
			shown.add(dialog.getComponent());
			shown.addAll(dialog.getDialogHistory());
		}
		if (sliderPanel != null) {
			shown.add(sliderPanel.getComponent());
			shown.addAll(sliderPanel.getPanelHistory());
		}
		// Each component comes before its own descendants.
		return shown.stream().flatMap(c -> Stream.concat(Stream.of(c), c.descendantsStream()));
	}

	/** The screen the main component is, or the latest screen of the history before it. */
	public Scheda getMainScheda() {
		// The history is searched from its latest entry; the main component counts on its own only
		// when the history holds no screen.
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i) instanceof Scheda) {
				return (Scheda) history.get(i);
			}
		}
		return component instanceof Scheda ? (Scheda) component : null;
	}

	/** The main screen's first object. */
	public TelbetixObject getMainObject() {
		Scheda main = getMainScheda();
		if (main == null) {
			return null;
		}
		// The screen's FUN has its variables evaluated before it is parsed; the result is its
		// first object.
		return new FUNParser().parse(main.evaluateExpression(main.getFun())).getTelbetixObjs(0);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public boolean isDialogEnabled() {
		return dialogEnabled;
	}

	public void setDialogEnabled(boolean dialogEnabled) {
		this.dialogEnabled = dialogEnabled;
	}

	public SliderPanel getSliderPanel() {
		return sliderPanel;
	}

	public void setSliderPanel(SliderPanel sliderPanel) {
		this.sliderPanel = sliderPanel;
	}

	public boolean isPanelEnabled() {
		return panelEnabled;
	}

	public void setPanelEnabled(boolean panelEnabled) {
		this.panelEnabled = panelEnabled;
	}

	/** Fired with a component that leaves the page. */
	public Event<TelbetixUIComponent> getComponentDestroyedSource() {
		return componentDestroyedSource;
	}

	/** Fired with the active component when its pending notifies should run. */
	public Event<TelbetixUIComponent> getNotifyEvent() {
		return notifyEvent;
	}

	/** Fired with the component that shows again after a dialog or panel went back. */
	public Event<TelbetixUIComponent> getIflFunEvent() {
		return iflFunEvent;
	}

	/** Fired with a component whose data must be loaded again. */
	public Event<IdentifiableComponent> getDataUpdateEvent() {
		return dataUpdateEvent;
	}

	public Event<SelFirstEvent> getSelFirstSource() {
		return selFirstSource;
	}

	public Instance<ComponentManager> getComponentManagerInstance() {
		return componentManagerInstance;
	}

	public Instance<SchedaDAO> getInstanceSchedaDAO() {
		return instanceSchedaDAO;
	}

	@Override
	public Map<String, Map<String, String>> getStyles() {
		return styles;
	}

	public void setStyles(Map<String, Map<String, String>> styles) {
		// A null map becomes an empty one, so getStyles never returns null.
		this.styles = styles == null ? new LinkedHashMap<>() : styles;
	}

	@Override
	public String getClassId() {
		// The page has no class id and no ancestors to take styles from.
		return "";
	}

	@Override
	public List<StylesContainer> getStylesContainerAncestors() {
		return Collections.emptyList();
	}

	/** The page's default setups of each kind of component. */
	public Map<SetupKey, Setup> getSetupMap() {
		return setupMap;
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	public void setMainMenu(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	public TopBarMenu getTopBarMenu() {
		return topBarMenu;
	}

	public void setTopBarMenu(TopBarMenu topBarMenu) {
		this.topBarMenu = topBarMenu;
	}

	/** The tree of the "+" menu. */
	public TelbetixTreeNode getPlusNode() {
		return plusNode;
	}

	public void setPlusNode(TelbetixTreeNode plusNode) {
		this.plusNode = plusNode;
	}

	public GraphicSetup getGraphicSetup() {
		return graphicSetup;
	}

	public void setGraphicSetup(GraphicSetup graphicSetup) {
		this.graphicSetup = graphicSetup;
	}

	public SetupWizard getSetupWizard() {
		return setupWizard;
	}

	public void setSetupWizard(SetupWizard setupWizard) {
		this.setupWizard = setupWizard;
	}

	/** The configurator open in the configurator dialog. */
	public ConfiguratorField getWorkingConfigurator() {
		return workingConfigurator;
	}

	public void setWorkingConfigurator(ConfiguratorField workingConfigurator) {
		this.workingConfigurator = workingConfigurator;
	}

	/** The multiple configurator open in its dialog. */
	public MultipleConfiguratorField getMultiConfigField() {
		return multiConfigField;
	}

	public void setMultiConfigField(MultipleConfiguratorField multiConfigField) {
		this.multiConfigField = multiConfigField;
	}

	/** The logged user as an object. */
	public TelbetixObject getUser() {
		return user;
	}

	public void setUser(TelbetixObject user) {
		this.user = user;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** The application context the FUNs are sent in: the variable *CONAP; "" when none. */
	public String getApplicationContext() {
		String context = findValue("*CONAP");
		// An unset *CONAP gives "", never null.
		return context == null ? "" : context;
	}

	public String getVariableValue(String name) {
		return findValue(name);
	}

	public String getInitXml() {
		return initXml;
	}

	public void setInitXml(String initXml) {
		this.initXml = initXml;
	}

	public WebupError getLastError() {
		return lastError;
	}

	public void setLastError(String message, String stackTrace, String type) {
		// Each error replaces the one before; only the last is kept.
		this.lastError = new WebupError(message, stackTrace, type);
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void toggleDebug() {
		debug = !debug;
	}

	public boolean isHelpMode() {
		return helpMode;
	}

	public void toggleHelpMode() {
		helpMode = !helpMode;
	}

	public boolean isHardRefreshInProgress() {
		return hardRefreshInProgress;
	}

	public void setHardRefreshInProgress(boolean hardRefreshInProgress) {
		this.hardRefreshInProgress = hardRefreshInProgress;
	}

	/** The old look forced by the user; null when not forced. */
	public Boolean getLoocupCompatibilityForced() {
		return loocupCompatibilityForced;
	}

	public void setLoocupCompatibilityForced(boolean loocupCompatibilityForced) {
		this.loocupCompatibilityForced = loocupCompatibilityForced;
	}

	public boolean isErrorDialogOpened() {
		return errorDialogOpened;
	}

	public void setErrorDialogOpened(boolean errorDialogOpened) {
		this.errorDialogOpened = errorDialogOpened;
	}

	public boolean isDebugDialogOpened() {
		return debugDialogOpened;
	}

	public void setDebugDialogOpened(boolean debugDialogOpened) {
		this.debugDialogOpened = debugDialogOpened;
	}

	public boolean isSearchDialogOpened() {
		return searchDialogOpened;
	}

	public void setSearchDialogOpened(boolean searchDialogOpened) {
		this.searchDialogOpened = searchDialogOpened;
	}

	public boolean isSearchFltMatDialogOpened() {
		return searchFltMatDialogOpened;
	}

	public void setSearchFltMatDialogOpened(boolean searchFltMatDialogOpened) {
		this.searchFltMatDialogOpened = searchFltMatDialogOpened;
	}

	public boolean isTreeDialogOpened() {
		return treeDialogOpened;
	}

	public void setTreeDialogOpened(boolean treeDialogOpened) {
		this.treeDialogOpened = treeDialogOpened;
	}

	public boolean isImgZoomDialogOpened() {
		return imgZoomDialogOpened;
	}

	public void setImgZoomDialogOpened(boolean imgZoomDialogOpened) {
		this.imgZoomDialogOpened = imgZoomDialogOpened;
	}

	/** The date pattern of the page's language, as the user reads a date object. */
	public String getNotLocalizedDatePatternByLocale(TelbetixObject so) {
		// SHORT style: for Locale.US this gives "M/d/yy".
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		// "dd/MM/yyyy" when the locale's format is not a SimpleDateFormat.
		return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "dd/MM/yyyy";
	}

	/** The format of the date object's code. */
	public static SimpleDateFormat getSimpleDateFormatFromTelbetixObject(TelbetixObject so) {
		// A new format on every call, since one SimpleDateFormat instance is not thread-safe.
		return new SimpleDateFormat(TelbetixObject.retrieveSimpleDateFormat(so));
	}
}
