/*
 * Answers AJAX requests from the tooltip, popup and action client widgets. Most handlers read t,
 * p, k, key and isWebupMenuAcc from the request parameters. They resolve the target component as
 * the menu tree or by key through the component manager and log the event. They then build a FUN
 * and either execute it as a dynamism on that component or open it in a new browser window.
 * cellOptionsRequest loads an options tree for an object, keeps it in the view-scoped
 * KupTipInfoManager and returns it as JSON. loadAndDetailRequest returns tooltip JSON along with
 * the client coordinates.
 */
package com.telbetix.comp.tooltip;

import com.telbetix.annotation.Current;
import com.telbetix.comp.TooltipHelper;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.inputpanel.InputPanelController;
import com.telbetix.comp.matrix.MatrixController;
import com.telbetix.comp.tree.TreeController;
import com.telbetix.comp.tree.dao.TreeDAOTelbetix;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.ketchup.comp.tooltip.KupLoadAndDetail;
import com.telbetix.ketchup.comp.tree.TreeToJson;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.menu.MenuController;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.tree.Tree;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.context.RequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("kupTipController")
@RequestScoped
public class KupTipController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(MatrixController.class);

	@Inject
	private TreeToJson treeToJson;

	@Inject
	private TreeDAOTelbetix treeNodeDao;

	@Inject
	@Current
	private Webup webup;

	/**
	 * View-scoped, so a tree saved here stays available to later requests from the same view.
	 */
	@Inject
	private KupTipInfoManager infoManager;

	@Inject
	private InputPanelController inputPanelController;

	@Inject
	private MenuController menuController;

	@Inject
	private TooltipHelper tooltipHelper;
	
	@Inject
	private WebUPConfig webUpConfig;


	/**
	 * Returns without a response when the key is empty or no component resolves. The
	 * KupLoadAndDetail is built from the parameters first and receives the resolved component
	 * through setComponent.
	 */
	public void cellOptionsRequest() throws IOException {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		TelbetixUIComponent comp = null;

		final KupLoadAndDetail loadAndDetail = new KupLoadAndDetail(comp, parameters);

		if (StringUtils.isEmpty(loadAndDetail.getKey())) {
			return;
		}

		if (loadAndDetail.isWebupMenuAcc()) {
			comp = menuController.getTreeCompMenu();
		} else {
			comp = getComponentManager().getIdentifiableComponentByKey(loadAndDetail.getKey());
		}

		if (comp == null) {
			return;
		}

		loadAndDetail.setComponent(comp);

		cellOptionsRequest(loadAndDetail);

	}

	public void cellOptionsRequest(final KupLoadAndDetail loadAndDetail) throws IOException {

		// The tree, null when no object type was sent, is serialized by treeToJson and returned as
		// the "json" callback parameter.
		Tree tree = _cellOptionsRequest(loadAndDetail);

		final String response = treeToJson.toJson(tree);

		final RequestContext reqCtx = RequestContext.getCurrentInstance();
		reqCtx.addCallbackParam("json", response);
	}

	/**
	 * Resolves the component the same way as cellOptionsRequest and does nothing on an empty key
	 * or a missing component.
	 */
	public void loadAndDetailRequest() throws IOException {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		TelbetixUIComponent comp = null;

		final KupLoadAndDetail loadAndDetail = new KupLoadAndDetail(comp, parameters);

		if (StringUtils.isEmpty(loadAndDetail.getKey())) {
			return;
		}

		if (loadAndDetail.isWebupMenuAcc()) {
			comp = menuController.getTreeCompMenu();
		} else {
			comp = getComponentManager().getIdentifiableComponentByKey(loadAndDetail.getKey());
		}

		if (comp == null) {
			return;
		}

		loadAndDetail.setComponent(comp);

		loadAndDetailRequest(loadAndDetail);

	}

	public void loadAndDetailRequest(final KupLoadAndDetail loadAndDetail) throws IOException {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		// The request parameters are read again here so that clientX and clientY can be echoed
		// back unchanged, as null when absent.
		KetchupUtils.addKupEventLog(loadAndDetail.getComponent(), loadAndDetail.getEventParametersMap());

		final String response = tooltipHelper.getTooltip(loadAndDetail);

		final RequestContext reqCtx = RequestContext.getCurrentInstance();
		reqCtx.addCallbackParam("json", response);
		// The listener key is returned so that the client can match the tooltip to the component
		// that asked for it.
		reqCtx.addCallbackParam("listenerComponentKey", loadAndDetail.getKey());
		reqCtx.addCallbackParam("clientX", parameters.get("clientX"));
		reqCtx.addCallbackParam("clientY", parameters.get("clientY"));
	}

	/**
	 * Attaches the current Webup, calls rootOf on the tree, then saves it in infoManager under its
	 * tree key.
	 */
	private void saveTree(final Tree tree) {
		tree.setWebup(webup);
		TreeController.rootOf(tree);
		infoManager.setTree(tree);
	}

	/**
	 * Gives the tooltip tree a fixed setup: dynamic expansion and icons on, text-only node labels,
	 * nodes collapsed, dense layout. It is applied between buildComponent and load.
	 */
	private void completeConfigTree(final Tree tree) {
		final Setup setup = new Setup();
		final Map<String, String> values = new HashMap<String, String>();
		values.put(SetupFieldType.TRE_DYN_EXPAND.getName(), "Yes");
		values.put(SetupFieldType.TRE_ICONE.getName(), "Yes");
		values.put(SetupFieldType.TRE_NODE_TEXT.getName(), "Text");
		values.put(SetupFieldType.TRE_EXPANDED.getName(), "No");
		values.put(SetupFieldType.TRE_DENSITY.getName(), "dense");

		setup.setAttributes(SetupKey.TRE, values);

		tree.setSetup(setup);
	}

	private Tree _cellOptionsRequest(KupLoadAndDetail loadAndDetail) throws IOException {

		// Without an object type there is nothing to look up, so null is returned.
		if (null == loadAndDetail.getT() || loadAndDetail.getT().isEmpty()) {
			return null;
		}

		// The object's canonical form is formatted into the popup-init FUN template, and the tree
		// component is built from that FUN.
		final TelbetixObject so = new TelbetixObject(loadAndDetail.getT(), loadAndDetail.getP(), loadAndDetail.getK());
		final String f = MessageFormat.format(FunHelper.POPUP_INIT_FUN.getFun(), so.getCanonicalForm());
		Tree treeComp = treeNodeDao.buildComponent(f);

		completeConfigTree(treeComp);

		treeComp = treeNodeDao.load(treeComp, webup);

		saveTree(treeComp);
		return treeComp;
	}

	/**
	 * Only input panel components react; for any other component type the click is ignored. For an
	 * object of type J1 with parameter FUN, the code k is also set as the exec before submitting.
	 */
	public void onKetchupTipListClicked() {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		final String key = parameters.get("key");

		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");

		if (StringUtils.isEmpty(key)) {
			return;
		}

		final String tmp = parameters.get("isWebupMenuAcc");
		// Boolean.valueOf gives true only for "true" in any letter case, so any other value, like
		// a missing one, picks the lookup by key.
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);
		if (comp != null) {
			final TelbetixObject so = new TelbetixObject(t, p, k);
			switch (comp.getComponentType()) {
			case INP:
				final InputPanel inp = (InputPanel) comp;

				if ("J1".equals(so.getTipo()) && "FUN".equals(so.getParametro())) {
					so.setExec(k);
				}

				inputPanelController.submit(inp, so);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Follows the same path as onKetchupTipListClicked: for an input panel it submits the object,
	 * with k as the exec for J1/FUN objects.
	 */
	public void onKetchupTipBoxObjClick() {
		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");
		final String key = parameters.get("key");

		if (StringUtils.isEmpty(key)) {
			return;
		}

		final String tmp = parameters.get("isWebupMenuAcc");
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);
		if (comp != null) {
			final TelbetixObject so = new TelbetixObject(t, p, k);
			switch (comp.getComponentType()) {
			case INP:
				final InputPanel inp = (InputPanel) comp;

				if ("J1".equals(so.getTipo()) && "FUN".equals(so.getParametro())) {
					so.setExec(k);
				}

				inputPanelController.submit(inp, so);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Unlike the list and box handlers, this one has no empty-key or null-component check before
	 * logging and calling popupRequested.
	 */
	public void onRightClickPopup() throws Exception {
		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");
		final String key = parameters.get("key");

		final TelbetixObject so = new TelbetixObject(t, p, k);

		final String tmp = parameters.get("isWebupMenuAcc");
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);
		KetchupUtils.addKupEventLog(comp, parameters);

		LOGGER.info("onRightClickPopup: " + t + p + k);
		popupRequested(comp, so);

	}

	/**
	 * Parses the "exec" parameter as a FUN and finds the component type from its program name. A
	 * visual or ACT component with a blank graphic mode opens in a new window. Any other known
	 * type runs as a dynamism on the resolved component. An unknown program throws.
	 */
	public void onKupActionCommandClicked() throws Exception {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		final String key = parameters.get("key");

		final String tmp = parameters.get("isWebupMenuAcc");
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);
		KetchupUtils.addKupEventLog(comp, parameters);

		final String funStr = parameters.get("exec");

		final FUN fun = new FUNParser().parse(funStr);

		LOGGER.info("onKupActionCommandClicked: " + funStr);

		final Optional<ComponentType> oct = ComponentType.fromFunComponentName(fun.getProgramma());
		final ComponentType ct = oct.orElse(null);

		if (ct != null) {
			String graphMode = fun.getGraphicMode();
			// A missing graphic mode counts as blank, so it takes the new-window path.
			if (graphMode == null) {
				graphMode = "";
			}
			// visual components without a graphic mode are opened in a new window
			if ((ct.isVisual() || ct == ComponentType.ACT) && (graphMode.trim().equals(""))) {
				// URLEncoder form-encodes the FUN, so its characters survive as the fun query
				// parameter.
				final String openWin = "window.open('webup.jsf?fun=" + URLEncoder.encode(funStr, "UTF-8") + "')";
				RequestContext.getCurrentInstance().execute(openWin);
				return;
			}
			getDynamismManager().execute(new Dynamism(comp).exec(funStr));
			return;
		}

		throw new Exception("Component not found from " + fun.getProgramma());

	}

	/**
	 * Does nothing when object navigation is disabled in the configuration. The object FUN is
	 * built with CONAP set to the current application context, then run on the component. Nothing
	 * runs when no component resolves.
	 */
	public void onKupDefaultOptionClicked() throws Exception {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		
		if (!webUpConfig.isObjectNavigationEnabled()) {
			return;
		}

		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");
		final String key = parameters.get("key");

		final TelbetixObject so = new TelbetixObject(t, p, k);

		String fun = MessageFormat.format(FunHelper.OBJECT.getFun(), so.getCanonicalForm());
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", webup.getApplicationContext());

		final String tmp = parameters.get("isWebupMenuAcc");
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);

		if (comp == null) {
			return;
		}

		KetchupUtils.addKupEventLog(comp, parameters);

		LOGGER.info("onKupDefaultOptionClicked: " + t + p + k);

		getDynamismManager().execute(new Dynamism(comp).exec(fun));

	}

	/**
	 * Builds the preview FUN for the object with CONAP set and runs it on the resolved component.
	 * This handler has no object-navigation check and no null-component check.
	 */
	public void onKupDefaultPreviewClicked() throws Exception {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();

		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");
		final String key = parameters.get("key");

		final TelbetixObject so = new TelbetixObject(t, p, k);

		final String tmp = parameters.get("isWebupMenuAcc");
		final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

		TelbetixUIComponent comp;

		if (isWebupMenuAcc)
			comp = menuController.getTreeCompMenu();
		else
			comp = getComponentManager().getIdentifiableComponentByKey(key);

		KetchupUtils.addKupEventLog(comp, parameters);

		String fun = MessageFormat.format(FunHelper.OBJECT_PREVIEW.getFun(), so.getCanonicalForm());
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", webup.getApplicationContext());

		getDynamismManager().execute(new Dynamism(comp).exec(fun));

		LOGGER.info("onKupDefaultPreviewClicked: " + t + p + k);

	}

	/**
	 * When object navigation is enabled, always opens the object FUN in a new window. The key is
	 * used only to find the component for the event log, and that lookup is skipped when the key
	 * is absent.
	 */
	public void onKupDefaultActionClicked() throws Exception {

		final Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		
		if (!webUpConfig.isObjectNavigationEnabled()) {
			return;
		}

		final String t = parameters.get("t");
		final String p = parameters.get("p");
		final String k = parameters.get("k");
		final String key = parameters.get("key");

		if (key != null) {
			final String tmp = parameters.get("isWebupMenuAcc");
			final boolean isWebupMenuAcc = (tmp == null) ? false : Boolean.valueOf(tmp);

			TelbetixUIComponent comp;

			if (isWebupMenuAcc)
				comp = menuController.getTreeCompMenu();
			else
				comp = getComponentManager().getIdentifiableComponentByKey(key);

			KetchupUtils.addKupEventLog(comp, parameters);
		}

		final TelbetixObject so = new TelbetixObject(t, p, k);

		String fun = MessageFormat.format(FunHelper.OBJECT.getFun(), so.getCanonicalForm());
		fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", webup.getApplicationContext());

		final String openWin = "window.open('webup.jsf?fun=" + URLEncoder.encode(fun, "UTF-8") + "')";

		LOGGER.info("onKupDefaultActionClicked: " + t + p + k);

		RequestContext.getCurrentInstance().execute(openWin);

	}

}
