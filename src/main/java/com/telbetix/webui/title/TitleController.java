/*
 * Request-scoped JSF backing bean for a component's title bar: it supplies the function
 * description, the main object, the change-object and change-function combos, tooltip JSON and a
 * function-menu tree. A component's function is its fun expression, evaluated against its
 * variables and parsed with FUNParser, and the title object is that function's first object.
 * Function descriptions are fetched through the service gateway and kept in the session TitleCache
 * under the normalised function string. getFunzMenu stores the menu tree in the view-scoped
 * TitleTreeFunctionMenu so that click handlers in later requests can find the clicked node by its
 * path. The parameterless methods read the "comp" attribute of the JSF component currently being
 * processed, so they only work inside component evaluation.
 */
package com.telbetix.webui.title;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.LooVar;
import com.telbetix.comp.ChangeFunUtils;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.tree.KupTreeController;
import com.telbetix.comp.tree.TreeHelper;
import com.telbetix.comp.tree.dao.TreeDAOTelbetix;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.service.dto.converter.TelbetixObject2DTOConverter;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.ToolbarController;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.tree.Tree;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;
import java.util.Map;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.json.bind.JsonbBuilder;

import org.apache.commons.lang.StringUtils;

@Model
public class TitleController {
	
	/**
	 * Resolved on each call through getVariableContext, not at injection.
	 */
	@Inject
	@LooVar
	private Instance<VariableContext> looVarContext;
	
	@Inject
	private InpExuUtil inpExuUtil;
	
	@Inject
	private Instance<TelbetixServiceGateway> telbetixServiceGateway;
	
	/**
	 * Filled lazily by getTitleObject() or through the view's setter; it lives for one request
	 * only.
	 */
	private TelbetixObject titleObject;
	
	@Inject
	@Current
	private Webup webup;

	@Inject
	private FunBuilder funBuilder;
	
	@Inject
	private Instance<DynamismManager> dynamismManager;
	
	@Inject
	private TitleCache cache;
	
	@Inject
	private TreeDAOTelbetix treeDAO;
	
	@Inject
	private TitleTreeFunctionMenu titleTreeFunctionMenu;
	
	@Inject
	private KupTreeController kupTreeController;
	
	@Inject
	private ToolbarController toolbarController;
	
	/**
	 * Describes the extra node that getFunzMenu puts first in the function menu; its key also
	 * selects a branch in onTitleFunctionActionClick.
	 */
	private static final String SCH_NODE_KEY = "X_SCH";
	private static final String SCH_NODE_DES = "Scheda oggetto";
	private static final String SCH_NODE_OGG = "ME;O_UP;X_SCH";
	private static final String SCH_NODE_ICO = "VO;COD_SOS;000024";
	
	private VariableContext getVariableContext() {
		return looVarContext.get();
	}
	
	Instance<TelbetixServiceGateway> getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}
	
	public boolean isShowFunctionMenu(TelbetixUIComponent comp) {
		// All three conditions must hold; getFunzione may call the service when the description is
		// not cached.
		return StringUtils.isNotBlank(getFunzione(comp)) && toolbarController.showChangeFunBtn(comp) && isExpertMode();
	}
	
	public boolean isExpertMode() {
		// Expert means a numeric *usrlvl of 3 or less: "2" gives true, "5" gives false, and blank
		// or "A1" gives false. A digit string beyond the int range makes Integer.valueOf throw
		// NumberFormatException.
		String userLevel = getVariableContext().findValue("*usrlvl");
		if (StringUtils.isNotBlank(userLevel) && StringUtils.isNumeric(userLevel)) {
			return Integer.valueOf(userLevel)<=3;
		} else {
			return false;
		}
	}
	
	public String getFunzione(TelbetixUIComponent comp) {
		FUN fun = new FUNParser().parse(getComponentFun(comp));
		// The input is overwritten before the string is used, so the cache key and the description
		// request always share the same normalised form.
		fun.setInput("NoK1(1)");
		if (getCache().get(fun.toString()) != null) {
			return getCache().get(fun.toString());
		}
		// The description request wraps the function string. The gateway answers with a tree whose
		// first root child carries the description text.
		FUN decFun = funBuilder.build(FunHelper.FUN_DESC, new Object[] { fun.toString() });
		TelbetixTreeNode tree = getTelbetixServiceGateway().get().get(TelbetixTreeNode.class, decFun);
		// With no description, nothing is cached, so the service is queried again on every call.
		if (tree.getRoot().getChildren() == null || tree.getRoot().getChildren().isEmpty() || StringUtils.isBlank(tree.getRoot().getChildren().get(0).getTesto())) {
			// No description available: fall back to the component title
			if (StringUtils.isNotBlank(comp.getTitle()) || !comp.getComponentType().equals(ComponentType.EXD)) {
			   if ("*NONE".equalsIgnoreCase(comp.getTitle())) {
				   return comp.getFun();
			   }
			   return comp.getTitle();
			} else {					
				return ((Scheda)comp).getTitle1();
			}
		} else {
			// Stored and then read back from the cache.
			getCache().put(fun.toString(), tree.getRoot().getChildren().get(0).getTesto());
			return getCache().get(fun.toString());
		}
	}

	public TelbetixObject getTitleObject(TelbetixUIComponent comp) {
		return new FUNParser().parse(getComponentFun(comp)).getTelbetixObjs(0);
	}
	
	private String getComponentFun(TelbetixUIComponent comp) {
		// Variables in the fun expression are resolved before parsing, so the parsed objects carry
		// current values.
		return comp.evaluateExpression(comp.getFun());
	}
	
	public String getObjectCodeAndDesc(TelbetixObject telbetixObject) {
		if (telbetixObject != null) {
			return inpExuUtil.getObjectCodeAndDesc(telbetixObject);
		} else {
			return "";
		}
	}

	/**
	 * Method which return {@link TelbetixUIComponent} property of {@link UIComponent} which render view
	 * @return a {@link TelbetixUIComponent}
	 */
	private BasicTelbetixUIComponent getComponent() {
		// The current component is the one JSF is rendering or processing, and the page must set
		// its "comp" attribute.
		FacesContext context = FacesContext.getCurrentInstance();
		UIComponent component = UIComponent.getCurrentComponent(context);
		return (BasicTelbetixUIComponent)component.getAttributes().get("comp");
	}
	
	public List<TelbetixObject> autocomplete(String text) {
		TelbetixObject obj = getTitleObject(getComponent());
		// "*BLANK" stands for an empty code. Otherwise every backslash is stripped, so AB\C
		// becomes ABC before the values are searched with blanks excluded.
		if (!"*BLANK".equals(text)) {
		   obj.setCodice(text.replaceAll("\\\\", ""));
		} else {
			obj.setCodice("");
		}
		return getChangeObjectValues(obj, true);
	}
	
	public void changeObject() {
		TelbetixUIComponent comp = getComponent();
		FUN fun = new FUNParser().parse(getComponentFun(comp));
		// The parameterless getTitleObject returns the request's bound or memoised object, which
		// replaces the function's first object. The DAO is then created through CDI from the
		// component type's type literal and persists the change.
		fun.setTelbetixObjs(0, getTitleObject());
		comp.setFun(fun.toString());
		ComponentDAO<TelbetixUIComponent> dao = 
				(ComponentDAO<TelbetixUIComponent>) CDIServiceLocator.createInstance(comp.getComponentType().getTypeLiteral().getType());
		dao.update(comp);
		// Re-renders the title commands so they reflect the new object.
		FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add("webup:titleCommands");
	}
	
	public void changeFun(BasicTelbetixUIComponent c) {
		// Does nothing unless a combo value with a non-blank exec is selected.
		if (null != c && null != c.getChangeFunComboValue() && null != c.getChangeFunComboValue().getExec() && !"".equals(c.getChangeFunComboValue().getExec().trim())) {
			String funToExec = c.getChangeFunComboValue().getExec(); 
			// The exec string is evaluated against the component's variables, then run as a
			// dynamism on the webup.
			dynamismManager.get().execute(new Dynamism(webup).exec(c.evaluateExpression(funToExec)));
		}
	}
	
	public void changeObjectFromList(TelbetixUIComponent c) {
		ChangeFunUtils.changeObjectFromList(c, dynamismManager.get());
	}
	
	public List<TelbetixObject> getChangeObjectValues(TelbetixObject telbetixObject, boolean excludeBlanks) {
		return ChangeFunUtils.getChangeObjectComboValues(telbetixObject, excludeBlanks, getTelbetixServiceGateway().get());
	}
	
	public List<TelbetixObject> getChangeFunCombo(BasicTelbetixUIComponent c) {
		List<TelbetixObject> lst = ChangeFunUtils.getChangeFunComboValues(c, getTelbetixServiceGateway().get(), funBuilder);
		// Replace the first entry with the current function description
		lst.remove(0);
		TelbetixObject so = new TelbetixObject();
		so.setTesto(getFunzione(c));
		lst.add(0, so);
		c.setChangeFunComboValue(so);
		return lst;
	}
	
	public String getFunzObjectForTooltip(TelbetixUIComponent c) {
		if (c == null) {
			return null;
		}
		String funStr = this.getComponentFun(c);
		FUN fun = new FUNParser().parse(funStr);
		// The setup is emptied before serialising, so the tooltip JSON leaves it out.
		fun.setSetupSetup("");
		TelbetixObject2DTOConverter converter = new TelbetixObject2DTOConverter();
		// The function string is prefixed with "J1;FUN;" to become an object, then converted to a
		// DTO and serialised with JSON-B.
		return JsonbBuilder.create().toJson(converter.convert(new TelbetixObject("J1;FUN;" + fun.toString())));
	}
	
	public String getMainObjectObjectForTooltip(TelbetixUIComponent c) {
		if (c == null) {
			return null;
		}
		String funStr = this.getComponentFun(c);
		FUN fun = new FUNParser().parse(funStr);
		fun.setSetupSetup("");
		TelbetixObject2DTOConverter converter = new TelbetixObject2DTOConverter();
		return JsonbBuilder.create().toJson(converter.convert(fun.getTelbetixObjs(0)));
	}
	
	public Tree getFunzMenu(TelbetixUIComponent c) {
		// The menu function is built from the title object's canonical form; the webup is set on
		// the tree before load, which also receives it.
		FUN fun = funBuilder.build(FunHelper.TITLE_FUNZ_MENU, new Object[]{getTitleObject(c).getCanonicalForm()});
		Tree tree = this.treeDAO.buildComponent(fun.toString());
		tree.setWebup(webup);
		tree = this.treeDAO.load(tree,webup);
		TelbetixTreeNode newNode = new TelbetixTreeNode();
		newNode.prepareText(SCH_NODE_DES, SCH_NODE_KEY);
		TelbetixObject oj = new TelbetixObject(SCH_NODE_OGG);
		oj.setI(SCH_NODE_ICO);
		oj.setExec(funBuilder.buildAsString(FunHelper.OBJECT, new Object[]{getTitleObject(c).getCanonicalForm()}));
		// The synthetic node's children are marked retrieved and cached, so the tree does not try
		// to load any for it; its exec is built with FunHelper.OBJECT from the title object.
		newNode.setChildrenRetrieved(true);
		newNode.setCacheChildren(true);
		newNode.setUserObject(oj);
		tree.getRoot().insert(newNode,0);
		// Kept in the view-scoped holder so the click handlers can navigate the same tree in later
		// requests.
		this.titleTreeFunctionMenu.setFunctionMenu(tree);
		return tree;
	}
	
	public void onTitleFunctionMenuClick() {
		Map<String,String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		// The request carries a comma-separated node path; getPath converts its parts and
		// getNodeByPath locates the node.
		String treeNodePath = parameters.get("treeNodePath");
		if (treeNodePath == null) {
			return;
		}
		Tree tree = this.titleTreeFunctionMenu.getFunctionMenu();
		if (tree != null) {
			List<Integer> path = this.kupTreeController.getPath(treeNodePath.split(","));	
			TelbetixTreeNode node = this.kupTreeController.getNodeByPath(tree, path);
			// Nodes without an action are ignored; implicit dynamism variables come from the
			// node's object and row.
			if (node.hasAction()) {
				Dynamism d = new Dynamism(tree).exec(node.getUserObject().getExec());
				TreeHelper.prepareDynImplicitVariables(d, node.getUserObject(), node.getRow().toTelbetixObjectMap(), node);
				dynamismManager.get().execute(d);
			}
		}		
	}
	
	public void onTitleFunctionActionClick(TelbetixUIComponent c) {
		Map<String,String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String treeNodePath = parameters.get("treeNodePath");
		if (treeNodePath == null) {
			return;
		}
		Tree tree = this.titleTreeFunctionMenu.getFunctionMenu();
		if (tree != null) {
			List<Integer> path = this.kupTreeController.getPath(treeNodePath.split(","));	
			TelbetixTreeNode node = this.kupTreeController.getNodeByPath(tree, path);
			if (node.hasAction()) {				
				FUN exec_fun = new FUNParser().parse(tree.getFun());
				TelbetixObject so = exec_fun.getTelbetixObjs()[0];			
				// Default exec, built from the title object and the clicked node's code.
				String aziCombo = funBuilder.buildAsString(FunHelper.CHANGE_ACT_COMBO, new Object[]{getTitleObject(c).getCanonicalForm(), node.getUserObject().getCodice()});			
				Dynamism d;
				// Code "K" runs the node's exec with its bracket variable resolved and its first
				// object replaced by the title object. The object-card node only resolves the
				// variable, and every other code runs the default exec.
				if ("K".equals(node.getUserObject().getCodice())) {					
					String exec = resolverVariables(tree.getRoot().getVariables(), node.getUserObject().getExec(), true, getTitleObject(c).getCanonicalForm());
					d = new Dynamism(tree).exec(exec);
				} else if (SCH_NODE_KEY.equals(node.getUserObject().getCodice())) {
					String exec = resolverVariables(tree.getRoot().getVariables(), node.getUserObject().getExec(), false, null);
					d = new Dynamism(tree).exec(exec);
				} else {
					d = new Dynamism(tree).exec(aziCombo);
				}
				TreeHelper.prepareDynImplicitVariables(d, node.getUserObject(), node.getRow().toTelbetixObjectMap(), node);
				dynamismManager.get().execute(d);
			}
		}		
	}
	
	/**
	 * Only the first bracket pair is resolved, and only the first non-empty expression list is
	 * searched, in the order com, loo, sch, sec, ssc. A miss in that list does not fall through to
	 * the next one. Example: "a[P1]b" with the com list ["P1(ABC)"] gives "aABCb". With
	 * replaceObject1, the result is parsed as a FUN, its first object is replaced and cro is
	 * cleared.
	 */
	private String resolverVariables(TelbetixVariables variables, String value, boolean replaceObject1, String replacementObject) {
		String newValue = value;
		String resolve = "";
		String var = "";		
		
		if (value.contains("[") && value.contains("]")) {
			// Uses the first '[' and first ']'; a ']' before the first '[' makes substring throw
			// StringIndexOutOfBoundsException.
			var = value.substring(value.indexOf("[")+1, value.indexOf("]"));			
			if (!var.isEmpty()) {
				if (!variables.getComExpressions().isEmpty()) {
					resolve = getVariableFromList(variables.getComExpressions(), var + "(");								
				} else if (!variables.getLooExpressions().isEmpty()) {
					resolve = getVariableFromList(variables.getLooExpressions(), var + "(");
				} else if (!variables.getSchExpressions().isEmpty()) {
					resolve = getVariableFromList(variables.getSchExpressions(), var + "(");
				} else if (!variables.getSecExpressions().isEmpty()) {
					resolve = getVariableFromList(variables.getSecExpressions(), var + "(");
				} else if (!variables.getSscExpressions().isEmpty()) {
					resolve = getVariableFromList(variables.getSscExpressions(), var + "(");
				}
			}			
		}
		if (!resolve.isEmpty()) {
			newValue = newValue.replace("[" + var + "]", resolve);
		}
		if (replaceObject1 && !newValue.isEmpty()) {
			FUN fun = new FUNParser().parse(newValue);
			fun.setTelbetixObjs(0, new TelbetixObject(replacementObject));
			fun.setCro(null);
			newValue = fun.toString();
		}
		return newValue;
	}
	
	/**
	 * Entries look like "name(value)"; "X(" on "X(ABC)" gives "ABC". When nothing matches, the
	 * value is empty.
	 */
	private String getVariableFromList(List<String> list, String expression) {
		String value = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).startsWith(expression)) {				
				value = list.get(i);
				break; 		
			}
		}		
		// Drops the prefix and the closing bracket: "X(ABC)" minus its two prefix characters and
		// its last character gives "ABC".
		return value.isEmpty() ? value : value.substring(expression.trim().length(), value.length()-1);
	}

	public TelbetixObject getTitleObject() {
		// Set from the current component on the first call in a request and reused after that.
		if (titleObject == null) {
			titleObject = getTitleObject(getComponent());
		}
		return titleObject;
	}

	public void setTitleObject(TelbetixObject titleObject) {
		this.titleObject = titleObject;
	}

	public Webup getWebup() {
		return this.webup;
	}
	
	public TitleCache getCache() {
		return cache;
	}
}
