/*
 * Backs the application's main menu (left panel on desktop, right panel on mobile) and the top bar
 * menu as a request-scoped CDI bean. Menu state lives on the injected Webup. The open flag, the
 * FUN, the loaded root and the caches are all held in its MainMenu, so each request's new
 * controller instance reuses what earlier requests loaded. getMenuFun picks the FUN. loadTreeMenu
 * turns it into a tree, either as a Tree component built by TreeDAO or as a TelbetixTreeNode
 * fetched through the gateway and wrapped in a TreeNodeAdapter. Selecting a leaf fires the
 * CurrentFun event with the leaf's FUN. The top bar tree is cached separately in a TopBarMenu.
 */
package com.telbetix.menu;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.edt.EDTController;
import com.telbetix.comp.tree.TreeController;
import com.telbetix.comp.tree.dao.TreeDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.SessionManager;
import com.telbetix.util.TreeUtil;
import com.telbetix.webui.CurrentFun;
import com.telbetix.webui.SelFirstController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.Section;
import it.zenviro.comp.tree.Tree;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.lay.ExdLay;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.component.TreeNodeAdapter;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.context.RequestContext;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;

/**
 * Request scope means every field here, including lastOpenCloseState, starts fresh on each
 * request; anything that must persist is stored on Webup, MainMenu or SessionManager.
 */
@Named
@RequestScoped
public class MenuController implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;
	
	/**
	 * Receives the FUN string of a selected leaf or top bar node; firing it is the only way
	 * selections here hand control to the rest of the application.
	 */
	@Inject
	@CurrentFun
	private Event<String> funevent;

	/**
	 * Resolved lazily through Instance, so getFunUtilityDAO obtains the DAO on each call rather
	 * than at injection time.
	 */
	@Inject
	private Instance<FunUtilityDAO> funUtilityDAO;
	
	@Inject
    @Current
    private Webup webup;
	
	@Inject
	private FUNProvider fp;
	
	@Inject
	private SessionManager sessionManager;
	
	@Inject
	private WebUPConfig webUPConfig; 
	
	@Inject
	private EDTController edtController; 
	
	@Inject
	private TreeDAO treeDAO; 
	
	@Inject
	private SelFirstController selFirstController;
	/**
	 * Null until toggleLeftMenu runs in this request, then the open state the menu had before that
	 * toggle; checkIsBack treats any non-null value as a back navigation.
	 */
	private Boolean lastOpenCloseState = null;
	
	/**
	 * Depth-first pre-order flattening: each node is added before its children, e.g. A with
	 * children B and C, where B has child D, yields A, B, D, C.
	 */
	public static void addNodeAndChildren(List<TelbetixTreeNode> lst, TelbetixTreeNode node){
		lst.add(node);
		node.getChildren().stream().forEach((child) -> addNodeAndChildren(lst, child));	 
	}
	
	WebUPConfig getWebUPConfig() {
		return webUPConfig;
	}

	private String getDefaultFun() {
		// MessageFormat fills arguments 0 and 1 of the template with "*AP" and the application
		// context.
		return MessageFormat.format(FunHelper.APP_MODULES.getFun(), "*AP", getWebup().getApplicationContext());
	}

	private String getMenuFixedFun() {		
		return MessageFormat.format(FunHelper.MENU_FIXED.getFun(), "*AP", getWebup().getApplicationContext());
	}

	FUNProvider getFp() {
		return fp;
	}

	FunUtilityDAO getFunUtilityDAO() {
		return funUtilityDAO.get();
	}

	/**
	 * The root itself is left out; only its descendants are flattened in pre-order. Returns null
	 * when no menu cache is available.
	 */
	public List<TelbetixTreeNode> getListFromTree() {
		TreeNodeAdapter adapter = (TreeNodeAdapter)getTreeMenu();
		if(adapter == null) {
			return null;
		}
		TelbetixTreeNode telbetixTreeNode = adapter.getWrapped();

		List<TelbetixTreeNode> lst = new ArrayList<>();
		telbetixTreeNode.getChildren().stream().forEach(
		    (node) -> addNodeAndChildren(lst, node)
		);
		
		return lst;
	}
	
	private String getResolvedMenuFun() {
		String fun = getMenuFun();
		String resolvedFun = fun;
		// Expressions are evaluated in the main Scheda's scope when one exists, otherwise in
		// Webup's own scope.
		if(getWebup().getMainScheda() != null) {
			resolvedFun = getWebup().getMainScheda().evaluateExpression(fun );
		} else {
			resolvedFun = getWebup().evaluateExpression(fun);
		}
		return resolvedFun;
	}

	private String getMenuFun() {
		String fun;
		String fix;
		// Mobile and web sessions read separate configuration values that share the same meaning
		// below.
		if(sessionManager.isMobile()) {
			fix = getWebUPConfig().getFixMobStartMenu();
		} else {
			fix = getWebUPConfig().getFixWebStartMenu();
		}
		// "true" (any case) forces the fixed menu FUN, ignoring any layout setup.
		if( "true".equalsIgnoreCase(fix) ) {
			fun = getMenuFixedFun();
		} else {
			fun = null;
			// A MENU attribute in the current Scheda's layout setup takes precedence over the
			// configured value unless the fixed menu was forced.
			if(getWebup().getComponent() instanceof Scheda) {
				Scheda comp = (Scheda)getWebup().getComponent();
				if(comp.getLaySetup() != null) {
					fun = (String)comp.getLaySetup().get(ExdLay.MENU.getAttrName());
				} 
			} 
			if(fun==null) {
				// Blank, null or "false" select the default FUN; any other value is parsed as a
				// FUN and used only if it names a program, e.g. a value with an empty program also
				// falls back to the default.
				if( fix==null || fix.trim().isEmpty() || "false".equalsIgnoreCase(fix)) {
					fun = getDefaultFun();
				} else {
					FUN f = new FUNParser().parse(fix);
					if( ! f.getProgramma().isEmpty() ){
						fun = f.toString();
					} else {
						fun = getDefaultFun();
					}
				}
			}
		}
		// Every path ends here, so the returned FUN always carries the CONAP setup entry set to
		// the application context.
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", getWebup().getApplicationContext());
		return fun;
	}
	
	
	public String getObjectDec() {
		return getFunUtilityDAO().getDec(getWebup().getMainObject());
	}

	
	/**
	 * Loads lazily only while the menu is open; loadTreeMenu sets the tree cache only on its
	 * Tree-component branch, so on the other branch this returns null.
	 */
	public Tree getTreeCompMenu() {
		if(getWebup() == null) {
			return null;
		}
		MainMenu menu = getWebup().getMainMenu();
		if(menu == null) {
			return null;
		}
		if(menu.isOpen() && (menu.getTreeCache() == null)) {
			loadTreeMenu(menu, menu.getFun());
		}
		
		return (null != menu.getTreeCache()? menu.getTreeCache() : null);
	}
	
	/**
	 * Uses the root, not the cache, to decide whether to load; loadTreeMenu sets the adapter cache
	 * only on its gateway branch.
	 */
	public TreeNode getTreeMenu() {
		if(getWebup() == null) {
			return null;
		}
		MainMenu menu = getWebup().getMainMenu();
		if(menu == null) {
			return null;
		}
		if(menu.isOpen() && (menu.getRoot() == null)) {
			loadTreeMenu(menu, menu.getFun());
		}
		return (null != menu.getCache() ? (TreeNode) menu.getCache() : null);
	}

	private void  loadTreeMenu(MainMenu menu, String fun) {
		String resolvedFun;
		// CONAP is added again and variables resolved so the first object of the parsed FUN can be
		// stored on the menu.
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", getWebup().getApplicationContext());
		if(getWebup().getMainScheda() != null) {
			resolvedFun = getWebup().getMainScheda().evaluateExpression( fun );
		} else {
			resolvedFun = getWebup().evaluateExpression( fun );
		}
		FUN f = new FUNParser().parse(resolvedFun);
		
		TelbetixObject o = f.getTelbetixObjs(0);
		menu.setMenuFirstObject(o); 

		// A Tree component is used only for external-accordion configuration on non-mobile
		// sessions; it is built from the menu's stored FUN and loaded by TreeDAO itself.
		if( getWebUPConfig().isExternalMenuAsAcc() && ! sessionManager.isMobile() ) {
			Tree tree = treeDAO.buildComponent( menu.getFun() );
			tree.setWebup( getWebup() );
			Setup s = new Setup();
			// A default setup entry shows node text as "Text" and starts nodes collapsed; it is
			// applied before load so the loaded tree honours it.
			SetupEntry e = new SetupEntry(Setup.DEFAULT_NAME);
			e.getAttributes().put(SetupFieldType.TRE_NODE_TEXT.getName(), "Text");
			e.getAttributes().put(SetupFieldType.TRE_EXPANDED.getName(), "No");
			s.getAllSetupEntries(tree.getComponentType().getSetupKey()).add(e);
			treeDAO.applySetup(tree, s);
			treeDAO.load(tree, getWebup());
			menu.setRoot( tree.getRoot() );
			menu.setTreeCache( tree );
		} else {
			menu.setRoot( getTelbetixServiceGateway().get(TelbetixTreeNode.class, f) );
	        menu.setCache( new TreeNodeAdapter(menu.getRoot()) );
		}
 	
		// Only runs when the protocol handler defines a variable prefix and the loaded root
		// carries variables; only expressions starting with that prefix are copied.
		if (StringUtils.isNoneEmpty(sessionManager.getProtocolSettings().getProtocolHandler().getProtocolVariablePrefix()) &&
				menu.getRoot() != null && menu.getRoot().getVariables() != null ) {
			TelbetixVariables varSch = new TelbetixVariables();
			// Scheda expressions are executed only when a main Scheda exists; component
			// expressions are always executed on Webup.
			if( getWebup().getMainScheda() != null ) {
				menu.getRoot().getVariables().getSchExpressions().stream()
					.filter(v -> v.startsWith(sessionManager.getProtocolSettings().getProtocolHandler().getProtocolVariablePrefix()))
													 .forEach(var -> {
														 varSch.getSchExpressions().add(var);
														 getWebup().getMainScheda().executeAssignments(varSch);
													 });	
				getWebup().getMainScheda().executeAssignments(varSch);
			} 
			TelbetixVariables varCom = new TelbetixVariables();
			menu.getRoot().getVariables().getComExpressions().stream()
				.filter(v -> v.startsWith(sessionManager.getProtocolSettings().getProtocolHandler().getProtocolVariablePrefix()))
																							.forEach(var -> varCom.getComExpressions().add(var));
			getWebup().executeAssignments(varCom);
		}
	}
	
	public Webup getWebup() {
		return webup;
	}

	/**
	 * Entry point for list-style menus, sharing the leaf handling of onNodeSelect.
	 */
	public void onListSelected(TelbetixTreeNode telbetixTreeNode) {
		onNodeSelect(telbetixTreeNode);
	}

	/**
	 * Observes MainMenuUpdate events. The open flag is always copied to the current menu. The
	 * event's menu replaces it, with a refresh of leftObjectMenu, only when there is no menu yet
	 * or the resolved FUN has changed; otherwise the existing menu and its loaded tree are kept.
	 */
	public void onMainMenuUpdate(@Observes @MainMenuUpdate MainMenu mainMenu) {
		if(getWebup().getMainMenu()!=null) {
			getWebup().getMainMenu().setOpen(mainMenu.isOpen());
		}
		String fun = getResolvedMenuFun();
		if(getWebup().getMainMenu() == null || !fun.equals(getWebup().getMainMenu().getFun())) {
			mainMenu.setFun(fun);
			getWebup().setMainMenu(mainMenu);
			RequestContext.getCurrentInstance().update("leftObjectMenu");
		}
	}

	/**
	 * Only leaves act (their FUN, else the Exec of their object); non-leaf nodes are ignored here. Mobile always hides the right menu, while
	 * desktop collapses only when the config flag is set.
	 */
	private void onNodeSelect(TelbetixTreeNode telbetixTreeNode) {
		if (telbetixTreeNode.isLeaf()) {
			// A FUN on the node wins; otherwise the Exec of the node's object is used, and nothing
			// is fired when both are null.
			String fun = telbetixTreeNode.getFun()!=null ? telbetixTreeNode.getFun().toString() : telbetixTreeNode.getUserObject().getExec();
			if(fun!=null) {
				funevent.fire(fun);
			}
			if( sessionManager.isMobile() ) {
				RequestContext.getCurrentInstance().execute("PF('mobRightMenu').hide()");
			} else {
				if( getWebUPConfig().isForceExternalMenuCollapseOnClick() ) {
					toggleLeftMenu();
				}
			}
		}
	}

	/**
	 * Returns true when the session hides the left menu, when SelFirstController reports a back
	 * navigation, or when toggleLeftMenu ran earlier in this request.
	 */
	public boolean checkIsBack(TelbetixUIComponent target) {
		if(!sessionManager.isShowLeftObjectMenu()) {
			return true;
		}
		boolean isBack = selFirstController.checkIsBack(target);
		if(isBack) {
			return true;
		}
		if(lastOpenCloseState!=null) {
			return true;
		}
		return false;
	}

	/**
	 * Leaves are handled as selections; other nodes flip their expanded state and add the current
	 * component's client id to the partial render ids so the tree redraws.
	 */
	public void onNodeSelected(NodeSelectEvent event) {
		TreeNodeAdapter adapter = (TreeNodeAdapter)event.getTreeNode();
		if(adapter.isLeaf()) {
			onNodeSelect(adapter.getWrapped());
		} else {
			adapter.setExpanded(!adapter.isExpanded());
			UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());		
		    FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add(uiComponent.getClientId());
		}
	}

	public void onSelectedTreeNode() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		// Parameters come from the client tree request: key must be present, treeNodePath locates
		// the node, and auto set to "true" selects without firing.
		String key = parameters.get("key");
		String treeNodePath = parameters.get("treeNodePath");
		String auto = parameters.get("auto");
		if(key==null) { return; }
		Tree tree = getWebup().getMainMenu().getTreeCache() ;
		KetchupUtils.addKupEventLog(tree, parameters);
		if(tree != null) {
			TelbetixTreeNode telbetixTreeNode = TreeUtil.getNodeByPath( tree , treeNodePath );
			// Only leaves are selected; the matching adapter is found under the Tree's user data
			// and marked as the selection.
			if(telbetixTreeNode.isLeaf()) {
				TreeNodeAdapter selection = TreeController.getNode( (TreeNodeAdapter)TreeController.getUserData(tree), telbetixTreeNode);
	            tree.setSelected(selection);
	            if( ! "true".equalsIgnoreCase(auto) ) { 
	            	onNodeSelect(telbetixTreeNode);
	            }
			}
		}
	}

	/**
	 * Mirrors a client-side expand into the adapter so the server-side state survives the next
	 * render; already expanded nodes are left unchanged.
	 */
	public void onExpandedTreeNode() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String treeNodePath = parameters.get("treeNodePath");
		Tree tree = getWebup().getMainMenu().getTreeCache() ;
		KetchupUtils.addKupEventLog(tree, parameters);
		if(tree != null) {
			TelbetixTreeNode telbetixTreeNode = TreeUtil.getNodeByPath( tree , treeNodePath );
			TreeNodeAdapter selection = TreeController.getNode( (TreeNodeAdapter)TreeController.getUserData(tree), telbetixTreeNode);
			if( ! selection.isExpanded() ) {
				selection.setExpanded(true);
			}
		}
	}

	/**
	 * Mirrors a client-side collapse into the matching adapter; unlike expansion it is set
	 * unconditionally.
	 */
	public void onCollapsedTreeNode() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String treeNodePath = parameters.get("treeNodePath");
		Tree tree = getWebup().getMainMenu().getTreeCache() ;
		KetchupUtils.addKupEventLog(tree, parameters);
		if(tree != null) {
			TelbetixTreeNode telbetixTreeNode = TreeUtil.getNodeByPath( tree , treeNodePath );
			TreeNodeAdapter selection = TreeController.getNode( (TreeNodeAdapter)TreeController.getUserData(tree), telbetixTreeNode);
			selection.setExpanded(false);
		}
	}

	/**
	 * Loads the menu first so the widget and the three updated components render with a tree.
	 */
	public void showMobileMenu() {
		loadMainMenu();
		RequestContext rc = RequestContext.getCurrentInstance();
		rc.execute("PF('mobRightMenu').show()");
		rc.update("main:mobRightMenuForm:switchDebugmode");
		rc.update("main:mobRightMenuForm:gridButtonsMenu");
		rc.update("main:mobRightMenuForm:menutree");
	}

	public void showDebugMobileMenu() {
		loadMainMenu();
		RequestContext rc = RequestContext.getCurrentInstance();
		rc.execute("PF('debugTreePanel').show()");
		rc.update("debugForm:debugTreePanel");
	}

	/**
	 * Records the previous state before flipping, loads only when opening, and stores the new
	 * state in the session so checkIsBack and later requests see it.
	 */
	public void toggleLeftMenu() {
		lastOpenCloseState = getWebup().getMainMenu().isOpen();
		getWebup().getMainMenu().setOpen(! getWebup().getMainMenu().isOpen() );
		if( getWebup().getMainMenu().isOpen() ) {
			loadMainMenu();
		}
		
		sessionManager.setShowLeftObjectMenu(getWebup().getMainMenu().isOpen());
		RequestContext.getCurrentInstance().update("leftObjectMenu");
		RequestContext.getCurrentInstance().update("webup:leftObjectMenuSpace");
	}
	
	/**
	 * Loads once per MainMenu: a non-null root means the tree is already loaded.
	 */
	public void loadMainMenu() {
		if(getWebup().getMainMenu().getRoot() == null) {
			loadTreeMenu(getWebup().getMainMenu(), getWebup().getMainMenu().getFun());
		}
	}
	
	/**
	 * Used by loadTreeMenu and getTopBarNodes, so replacing the gateway through the setter below
	 * changes where both fetch their trees.
	 */
	TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
		this.telbetixServiceGateway = telbetixServiceGateway;
	}
		
	public String standaloneEditorShow() throws IOException {
		// Delegates to EDTController with no component.
		return edtController.standaloneEditorShow(null);
	}

	/**
	 * Builds the editor URL from the component's FUN, or from its section's parent component's
	 * FUN, always reading the object at index 1.
	 */
	public String standaloneEditorShow(TelbetixUIComponent comp) throws IOException {
		FUN fun;
		Section section = comp.getSection();
		if(null != section) {
			fun = new FUNParser().parse( comp.getSection().getParentComponent().getFun() );
		} else {
			fun = new FUNParser().parse( comp.getFun() );
		}
		
		String editorFun;
		// The older editor appends that object to a fixed FUN; the newer one fills a template:
		// $FIL takes the upper-cased parameter, $MBR the upper-cased code, and $LIB is emptied,
		// e.g. parameter "src" and code "abc" give SRC and ABC.
		if( ! edtController.isNewEdtVersion() ) {
			editorFun = "F(EDT;*EDTLET;LET) 1" + fun.getTelbetixObjs(1);
		}
		else {
			editorFun = edtController.getEdtFunVariable();
			editorFun = editorFun.replace("$FIL", fun.getTelbetixObjs(1).getParametro().toUpperCase());
			editorFun = editorFun.replace("$MBR", fun.getTelbetixObjs(1).getCodice().toUpperCase());
			editorFun = editorFun.replace("$LIB", "");
		}

		return "webup.jsf?fun=" + editorFun;
	}
	
	/**
	 * Creates the TopBarMenu on Webup if missing and fetches its tree once; later calls return the
	 * cached root until the cache is cleared.
	 */
	public TelbetixTreeNode getTopBarNodes() {
		if(getWebup() == null) {
			return null;
		}
		TopBarMenu menu = getWebup().getTopBarMenu();
		if(menu == null) {
			menu = new TopBarMenu();
			getWebup().setTopBarMenu(menu);
		}
		if(menu.getCache() == null) {
			String fun = getWebup().evaluateExpression( FunHelper.TOP_BAR_MENU.getFun() );
			fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", getWebup().getApplicationContext());
	        TelbetixTreeNode root = getTelbetixServiceGateway().get(TelbetixTreeNode.class, new FUNParser().parse(fun));
			menu.setCache(root);
		}
		return menu.getCache();
    }


    /**
     * Returns the root's children when there are any, otherwise a new empty list.
     */
    public List<TelbetixTreeNode> getTopBarFirstLevelNodes() {
    	TelbetixTreeNode root = getTopBarNodes();
		List<TelbetixTreeNode> nodes;
		if(root.getChildCount()>0) {
	        nodes = root.getChildren();
		} else {
		    nodes = new ArrayList<>();
		}
    	return nodes;
    }    	

    /**
     * Fires only the Exec of the node's object; the node's FUN is not consulted here, unlike
     * onNodeSelect.
     */
    public void onTopBarNodeClick(TelbetixTreeNode node) {
    	String fun = node.getUserObject().getExec();
        if(fun!=null) {
            funevent.fire(fun);
        }
     }
	
}
