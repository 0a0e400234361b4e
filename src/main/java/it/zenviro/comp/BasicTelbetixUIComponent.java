package it.zenviro.comp;

import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.toolbar.ToolbarState;

import it.zenviro.comp.button.Button;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Section;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.setup.SetupKey;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The common part of the components: key, FUN, attributes and setup, dynamisms, messages, the
 * component's place in the page and its variables. A subclass reads its answer in
 * {@link #setTelbetixDataStructure(TelbetixDataStructure)}.
 */
public abstract class BasicTelbetixUIComponent implements TelbetixUIComponent, Serializable {

	private static final long serialVersionUID = 1L;

	/** The types a table-like component can be shown as. */
	public static final Collection<ComponentType> VIEWAS_TABLE = Collections.unmodifiableList(Arrays.asList(ComponentType.MAT,
			ComponentType.BOX, ComponentType.CAL, ComponentType.CHA, ComponentType.EXU, ComponentType.TML, ComponentType.GEO,
			ComponentType.INP, ComponentType.OUT, ComponentType.PGB, ComponentType.SHE, ComponentType.TCL, ComponentType.DSH));

	/** The types a tree-like component can be shown as. */
	public static final Collection<ComponentType> VIEWAS_TREE = Collections.unmodifiableList(Arrays.asList(ComponentType.TRE,
			ComponentType.ACC, ComponentType.LAB, ComponentType.BTN, ComponentType.IMG, ComponentType.IML, ComponentType.GAU,
			ComponentType.SEM, ComponentType.FLD, ComponentType.MIN, ComponentType.OGN, ComponentType.TMP, ComponentType.HTR));

	/** The types a text component can be shown as. */
	public static final Collection<ComponentType> VIEWAS_HTM = Collections
			.unmodifiableList(Arrays.asList(ComponentType.HTM, ComponentType.CDE, ComponentType.EML, ComponentType.JSO));

	/** The logs of a component, shown in debug mode. */
	public static class ComponentLogs implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<String> logsList = new ArrayList<>();

		public List<String> getLogsList() {
			return logsList;
		}
	}

	/** The popup of buttons of a component: its buttons, its dynamisms and the node of its "next" button. */
	public static class UIPopup implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<Button> buttons = new ArrayList<>();

		private final List<Dynamism> dynamisms = new ArrayList<>();

		private TelbetixTreeNode nextButton;

		public List<Button> getButtons() {
			return buttons;
		}

		public List<Dynamism> getDynamisms() {
			return dynamisms;
		}

		public TelbetixTreeNode getNextButton() {
			return nextButton;
		}

		public void setNextButton(TelbetixTreeNode nextButton) {
			this.nextButton = nextButton;
		}
	}

	private String key;

	/**
	 * Never null, because setFun turns null into "".
	 */
	private String fun = "";

	/** The attributes of the component's definition. */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	private Setup setup = new Setup();

	/** The setup entries in use instead of the definition's, by key (the user's or the wizard's). */
	private final Map<SetupKey, SetupEntry> defaultSetup = new EnumMap<>(SetupKey.class);

	private final List<Dynamism> dynamisms = new ArrayList<>();

	/**
	 * null until setActions is called.
	 */
	private List<Dynamism> actions;

	private final Map<String, String> variables = new HashMap<>();

	private VariableContext parentVariableContext;

	private TelbetixUIComponent parent;

	private Section section;

	private Webup webup;

	private boolean loaded;

	private boolean zoomed;

	private TelbetixDataStructure telbetixDataStructure;

	private String debugInfo;

	private final List<TelbeTixMessage> compMessages = new ArrayList<>();

	private final ComponentLogs componentLogs = new ComponentLogs();

	private UIPopup uiPopup;

	private final List<Button> cmdBar = new ArrayList<>();

	private Object cache;

	private Object userData;

	private TelbetixObject changeFunComboValue;

	private BasicTelbetixUIComponent companion;

	private String fieldID;

	private Object filterTags;

	private boolean filterModified;

	protected BasicTelbetixUIComponent() {
		this(null);
	}

	protected BasicTelbetixUIComponent(String key) {
		this.key = key;
	}

	/**
	 * Reads a Component element: its attributes, Setup and Dynamism elements. The key and FUN are
	 * set by who builds the component.
	 */
	public void readXml(Element e) {
		// Attributes and dynamisms are added to, not reset, so a second readXml keeps attributes
		// the second element lacks and adds its dynamisms after the first ones.
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			attributes.put(a.getName(), a.getValue());
		}
		// The setup, unlike the attributes, is replaced.
		setup = Setup.fromXml(e, getComponentType().getSetupKey());
		for (Element d : XmlElements.children(e, "Dynamism")) {
			dynamisms.add(Dynamism.fromXml(d, this));
		}
	}

	/** The type of the component: the first type of its class. */
	@Override
	public ComponentType getComponentType() {
		return ComponentType.ofClass(getClass());
	}

	/** The kind of answer the component's FUN gives: a table unless a component says otherwise. */
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTable.class;
	}

	public TelbetixDataStructure getTelbetixDataStructure() {
		return telbetixDataStructure;
	}

	/** Takes the answer of the component's FUN, with the popup and the command bar its XML holds. */
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		this.telbetixDataStructure = data;
		// debugInfo holds the answer's XML, from which the buttons are read; a null answer clears
		// both the popup and the command bar.
		this.debugInfo = data == null ? null : data.getDebugInfo();
		readButtons(debugInfo);
	}

	/** The UIPopup (Button, Dynamism and Next elements) and the CmdBar (Button elements) under the root of the answer's XML, read again when it holds them. */
	public void readButtons(String xml) {
		// Cleared first, so an answer without them drops the previous popup and bar.
		uiPopup = null;
		cmdBar.clear();
		// && binds tighter than ||, so this reads: null, or holding neither tag. Text without
		// either tag is not parsed at all.
		if (xml == null || !xml.contains("<UIPopup") && !xml.contains("<CmdBar")) {
			return;
		}
		Element root = XmlElements.parse(xml);
		// With several UIPopup elements the last one wins, and with several Next elements the last
		// Next wins.
		for (Element e : XmlElements.children(root, "UIPopup")) {
			uiPopup = new UIPopup();
			XmlElements.children(e, "Button").forEach(b -> uiPopup.buttons.add(Button.fromXml(b)));
			XmlElements.children(e, "Dynamism").forEach(d -> uiPopup.dynamisms.add(Dynamism.fromXml(d, this)));
			XmlElements.children(e, "Next").forEach(n -> uiPopup.nextButton = Button.fromXml(n));
		}
		// The buttons of every CmdBar element are added in document order.
		for (Element e : XmlElements.children(root, "CmdBar")) {
			XmlElements.children(e, "Button").forEach(b -> cmdBar.add(Button.fromXml(b)));
		}
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getFun() {
		return fun;
	}

	@Override
	public void setFun(String fun) {
		this.fun = fun == null ? "" : fun;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public String getTitle() {
		return attr("Title");
	}

	@Override
	public String getSubNote() {
		// Only from the definition's attributes, ignoring the setup, and null when absent, unlike
		// getTitle.
		return attributes.get("SubNote");
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	@Override
	public Setup getSetup() {
		return setup;
	}

	public void setSetup(Setup setup) {
		this.setup = setup;
	}

	public Map<SetupKey, SetupEntry> getDefaultSetup() {
		return defaultSetup;
	}

	/** Puts the entry in use for the component's setup key. */
	public void setDefaultSetup(SetupEntry entry) {
		// Stored under this type's setup key, so it replaces the entry in use before.
		defaultSetup.put(getComponentType().getSetupKey(), entry);
	}

	/** The context the component's setups are saved under. */
	public String getUserSetupContext() {
		return setup.getContext() != null ? setup.getContext() : attr("SetupContext");
	}

	/**
	 * The value of an attribute: from the setup entry in use, else the setup of the definition,
	 * else the page's default setup of the component's kind, else the definition's attributes;
	 * null when none has it.
	 */
	public String getAttributeValue(String name) {
		SetupKey setupKey = getComponentType().getSetupKey();
		SetupEntry inUse = defaultSetup.get(setupKey);
		// containsKey, not a null check: an entry that has the name wins even when its value is
		// empty or null.
		if (inUse != null && inUse.getAttributes().containsKey(name)) {
			return inUse.getAttributes().get(name);
		}
		// Only the definition's entry named Setup.DEFAULT_NAME counts, not its other named
		// entries.
		SetupEntry own = Setup.getSetupEntryByName(setup.getAllSetupEntries().get(setupKey), Setup.DEFAULT_NAME);
		if (own != null && own.getAttributes().containsKey(name)) {
			return own.getAttributes().get(name);
		}
		// Without a page this step is skipped.
		Setup pageDefault = webup == null ? null : webup.getSetupMap().get(setupKey);
		SetupEntry page = pageDefault == null ? null
				: Setup.getSetupEntryByName(pageDefault.getAllSetupEntries().get(setupKey), Setup.DEFAULT_NAME);
		if (page != null && page.getAttributes().containsKey(name)) {
			return page.getAttributes().get(name);
		}
		return attributes.get(name);
	}

	public String getAttrValue(SetupFieldType sft) {
		return getAttributeValue(sft.getName());
	}

	public boolean existsAndNotEmptyAttr(SetupFieldType sft) {
		return existsAndNotEmptyAttribute(sft.getName());
	}

	public String getResolvedAttrValue(SetupFieldType sft) {
		return getResolvedAttributeValue(sft.getName());
	}

	public boolean existsAndNotEmptyAttribute(String name) {
		String value = getAttributeValue(name);
		// Blank counts as empty, so "  " gives false.
		return value != null && !value.trim().isEmpty();
	}

	/** The attribute's value with its variables put in; null when absent. */
	public String getResolvedAttributeValue(String name) {
		return evaluateExpression(getAttributeValue(name));
	}

	/** The attribute's value; "" when absent. */
	protected String attr(String name) {
		String value = getAttributeValue(name);
		return value == null ? "" : value;
	}

	/** Whether the attribute says Yes (or true). */
	protected boolean flag(String name) {
		String value = attr(name).trim();
		// "Yes", "YES", "true" and the like, with spaces around them allowed; anything else, or
		// absence, is false.
		return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	/** The FUN of the template with the component's FUN and key as arguments. */
	public FUN buildFun(FunBuilder funBuilder, FunHelper helper) {
		// The FUN text is resolved at each build, so a change of variables shows in the next FUN.
		return funBuilder.build(helper, evaluateExpression(fun), key);
	}

	/** The types the component may be switched to. */
	public List<ComponentType> getViewAs() {
		ComponentType type = getComponentType();
		// The result is a new list, which includes the type itself, so callers may change it.
		for (Collection<ComponentType> family : Arrays.asList(VIEWAS_TABLE, VIEWAS_TREE, VIEWAS_HTM)) {
			if (family.contains(type)) {
				return new ArrayList<>(family);
			}
		}
		return new ArrayList<>();
	}

	/** The dynamisms of that event (ignoring case), as copies to run. */
	public List<Dynamism> getDynamisms(String event) {
		// Copies, so running one can't change the component's own dynamisms. event must not be
		// null.
		return dynamisms.stream().filter(d -> event.equalsIgnoreCase(d.getEvent())).map(Dynamism::copy).collect(Collectors.toList());
	}

	public List<Dynamism> getDynamisms() {
		return dynamisms;
	}

	public boolean hasDynamisms() {
		return !dynamisms.isEmpty();
	}

	@Override
	public List<Dynamism> getActions() {
		return actions;
	}

	public void setActions(List<Dynamism> actions) {
		this.actions = actions;
	}

	@Override
	public Map<String, String> getVariables() {
		return variables;
	}

	@Override
	public VariableContext getParentVariableContext() {
		// An explicit context wins, then the parent component, then the page. null when there is
		// none, which ends the walk in executeAssignments.
		if (parentVariableContext != null) {
			return parentVariableContext;
		}
		return parent != null ? parent : webup;
	}

	@Override
	public void setParentVariableContext(VariableContext parentVariableContext) {
		this.parentVariableContext = parentVariableContext;
	}

	/**
	 * Runs the assignments of an answer: COM on this component, SEC and SCH on the screen that holds
	 * it, SSC on the nearest screen, LOO on the session; each value with its variables put in.
	 */
	public void executeAssignments(TelbetixVariables vars) {
		if (vars == null) {
			return;
		}
		assign(vars.getComExpressions(), this);
		// SCH, SEC and SSC all go to the same target: the nearest EXD, this component included, or
		// this component when there is none.
		VariableContext scheda = nearestScheda();
		assign(vars.getSchExpressions(), scheda);
		assign(vars.getSecExpressions(), scheda);
		assign(vars.getSscExpressions(), scheda);
		// The root is the last context before getParentVariableContext() gives null; the chain
		// must end in null.
		VariableContext root = this;
		while (root.getParentVariableContext() != null) {
			root = root.getParentVariableContext();
		}
		assign(vars.getLooExpressions(), root);
	}

	private VariableContext nearestScheda() {
		// Walks getParent(), not the variable contexts, starting at this component, so an EXD sets
		// its own variables.
		for (TelbetixUIComponent c = this; c != null; c = c.getParent()) {
			if (c.getComponentType() == ComponentType.EXD) {
				return c;
			}
		}
		return this;
	}

	private void assign(List<String> expressions, VariableContext target) {
		for (String expression : expressions) {
			// An expression has the form name(value): "X(12)" sets X to 12, and "A(f(1))" sets A
			// to "f(1)" resolved. One with nothing before the first "(" or not ending in ")" is
			// skipped without notice.
			int open = expression.indexOf('(');
			if (open > 0 && expression.endsWith(")")) {
				target.put(expression.substring(0, open).trim(), evaluateExpression(expression.substring(open + 1, expression.length() - 1)));
			}
		}
	}

	@Override
	public TelbetixUIComponent getParent() {
		return parent;
	}

	public void setParent(TelbetixUIComponent parent) {
		this.parent = parent;
	}

	@Override
	public List<TelbetixUIComponent> getAncestors() {
		List<TelbetixUIComponent> ancestors = new ArrayList<>();
		// Nearest first, ending at the top component.
		for (TelbetixUIComponent c = parent; c != null; c = c.getParent()) {
			ancestors.add(c);
		}
		return ancestors;
	}

	@Override
	public Stream<TelbetixUIComponent> descendantsStream() {
		// Empty: this class holds no children.
		return Stream.empty();
	}

	@Override
	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	@Override
	public Webup getWebup() {
		return webup;
	}

	@Override
	public void setWebup(Webup webup) {
		this.webup = webup;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean isRefreshOnClick() {
		return flag("RefreshOnClick");
	}

	@Override
	public boolean isZoomed() {
		return zoomed;
	}

	@Override
	public void setZoomed(boolean zoomed) {
		this.zoomed = zoomed;
	}

	@Override
	public Integer getRefreshSeconds() {
		String value = attr("Refresh").trim();
		// Only digits, after trimming: " 30 " gives 30, while "-5", "1.5" or absence give null. A
		// number beyond the int range makes valueOf throw.
		return value.matches("\\d+") ? Integer.valueOf(value) : null;
	}

	@Override
	public void clear() {
		// Only the answer, the cache and the loaded state are cleared; messages, variables,
		// debugInfo, popup and command bar stay.
		loaded = false;
		telbetixDataStructure = null;
		cache = null;
	}

	@Override
	public List<TelbeTixMessage> getCompMessages() {
		return compMessages;
	}

	/** The component's messages of mode TS. */
	public List<TelbeTixMessage> getCompTSMessages() {
		return messagesOfMode(TelbeTixMessage.Mode.TS);
	}

	/** The component's messages of mode PT. */
	public List<TelbeTixMessage> getCompPTMessages() {
		return messagesOfMode(TelbeTixMessage.Mode.PT);
	}

	private List<TelbeTixMessage> messagesOfMode(TelbeTixMessage.Mode mode) {
		return compMessages.stream().filter(m -> m.getMode() == mode).collect(Collectors.toList());
	}

	public ComponentLogs getComponentLogs() {
		return componentLogs;
	}

	/** Logs a line of the component's work while the page is in debug mode. */
	public void addExtendedDebug(String line) {
		// Lines are kept only while the page is in debug mode; leaving debug mode doesn't drop the
		// lines already kept.
		if (webup != null && webup.isDebug()) {
			componentLogs.getLogsList().add(line);
		}
	}

	public UIPopup getUIPopup() {
		return uiPopup;
	}

	public void setUIPopup(UIPopup uiPopup) {
		this.uiPopup = uiPopup;
	}

	/** The buttons of the command bar. */
	public List<Button> getCmdBar() {
		return cmdBar;
	}

	public Object getCache() {
		return cache;
	}

	public void setCache(Object cache) {
		this.cache = cache;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public TelbetixObject getChangeFunComboValue() {
		return changeFunComboValue;
	}

	public void setChangeFunComboValue(TelbetixObject changeFunComboValue) {
		this.changeFunComboValue = changeFunComboValue;
	}

	public BasicTelbetixUIComponent getCompanion() {
		return companion;
	}

	@Override
	public void setCompanion(BasicTelbetixUIComponent companion) {
		this.companion = companion;
	}

	public String getFieldID() {
		return fieldID;
	}

	@Override
	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public Object getFilterTags() {
		return filterTags;
	}

	public void setFilterTags(Object filterTags) {
		this.filterTags = filterTags;
	}

	public boolean isFilterModified() {
		return filterModified;
	}

	public void setFilterModified(boolean filterModified) {
		this.filterModified = filterModified;
	}

	/** "Yes" to keep the answers of the component's FUN, "No" never to. */
	public String getCacheEnabled() {
		return getAttributeValue("CacheEnabled");
	}

	/** Whether the saved views (MDV) are offered; null when the component doesn't say. */
	public Boolean isShowMdv() {
		String value = getAttributeValue("ShowMdv");
		// Only "yes" is true here; "true" gives false, unlike flag().
		return value == null ? null : "yes".equalsIgnoreCase(value.trim());
	}

	public boolean getShowCmdBar() {
		return flag("ShowCmdBar");
	}

	/** The object class of the component's rows. */
	public String getRowObject() {
		return attr("RowObject");
	}

	public ToolbarState getToolState() {
		String value = attr("ToolState").trim();
		// Case is ignored, but a name that is no ToolbarState makes valueOf throw.
		return value.isEmpty() ? null : ToolbarState.valueOf(value.toUpperCase());
	}

	/** null when the component doesn't say (the configuration's choice holds). */
	public String getExpandButton() {
		return getAttributeValue("ExpandButton");
	}

	/** null when the component doesn't say (the configuration's choice holds). */
	public String getRefreshButton() {
		return getAttributeValue("RefreshButton");
	}

	public boolean getEnableKeyboard() {
		return flag("EnableKeyboard");
	}

	public boolean hasFilterButton() {
		return flag("FilterButton");
	}

	public boolean isHideObjFilters() {
		return flag("HideObjFilters");
	}

	public boolean hasBorder() {
		return flag("Border");
	}

	public boolean isDropOnSection() {
		return flag("DropOnSection");
	}

	public boolean showExportToGSheet() {
		return flag("ExportToGSheet");
	}

	public boolean showExportToExcel() {
		return flag("ExportToExcel");
	}

	public boolean showExportToPdf() {
		return flag("ExportToPdf");
	}

	/** The component's own CSS class. */
	public String getStyleClass() {
		return attr("Class");
	}

	/** The key as a CSS class name. */
	public String getNormId() {
		// Every character other than a letter, digit, _ or - becomes _, so "A.B 1" gives "A_B_1".
		return key == null ? "" : key.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	/** The object id of the component's definition, as a CSS class name. */
	public String getOid() {
		// An absent Id gives "".
		return attr("Id").replaceAll("[^A-Za-z0-9_-]", "_");
	}

	@Override
	public String getBackgroundColor() {
		return attr("BackgroundColor");
	}

	@Override
	public String getBackgroundURL() {
		return attr("BackgroundURL");
	}

	@Override
	public String getBorder() {
		return attr("Border");
	}

	@Override
	public String getImageCenter() {
		return attr("ImageCenter");
	}

	@Override
	public String getImageLeft() {
		return attr("ImageLeft");
	}

	@Override
	public String getImageRepeat() {
		return attr("ImageRepeat");
	}

	@Override
	public String getImageSize() {
		return attr("ImageSize");
	}

	@Override
	public String getImageTop() {
		return attr("ImageTop");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + key + ")";
	}
}
