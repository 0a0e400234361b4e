/*
 * Drives a tree-based lookup dialog for an input field. setField, setFieldAndDialogOpened or
 * setFieldFromDiesis store the target field and component, seed the filter, and call loadTree.
 * loadTree resolves a search FUN, substitutes placeholders, evaluates expressions, builds a Tree
 * through TreeDAO with a dynamic-expand setup, and wraps its root for PrimeFaces. Expand and
 * select events load children lazily through onNodeExpand, which first publishes the node's values
 * as tree variables. selectNode writes the chosen codes into the field, notifies listeners, and
 * closes the dialog; it and the expansion handlers dereference field, so a set method must run
 * first.
 */
package com.telbetix.comp.search;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.fld.FldController;
import com.telbetix.comp.tree.dao.TreeDAO;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.UpdateField;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.DiesisController;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.tree.Tree;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.component.TreeNodeAdapter;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ViewScoped
@Named
public class TreeFieldController implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TreeFieldController.class);

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private TreeDAO treeDAO;

	@Inject
	@Current
	protected Instance<Webup> webup;

	@Inject
	@UpdateField
	private Event<InputField> updateField;

	@Inject
	private InpExuUtil inpExuUtil;

	@Inject
	private FldController fldController;

	@Inject
	private DiesisController diesisController;

	/**
	 * The field the dialog fills; in diesis mode this is a placeholder field built by
	 * setFieldFromDiesis.
	 */
	private InputField field;

	/**
	 * Null in diesis mode, in which case FUN expressions are evaluated against the Webup instead
	 * of the component.
	 */
	private TelbetixUIComponent updCompOnChoose;

	private Tree tree;

	private TreeNode rootAsTreeNode;

	private String filter;
	
	/**
	 * When true, selectNode refreshes "diesisForm" instead of firing updateField.
	 */
	private boolean diesis;

	/**
	 * Data is loaded only when initTree produced a tree; otherwise tree and root both stay null.
	 */
	private void loadTree() {
		initTree();
		
		if (tree != null) {
			treeDAO.load(tree, getWebup());
			rootAsTreeNode = new TreeNodeAdapter(tree.getRoot());
		}
	}

	private void initTree() {
		// Resetting first means a blank FUN leaves no stale tree from a previous field or filter.
		this.tree = null;
		this.rootAsTreeNode = null;

		String fun = retrieveSearchFun();

		if (fun != null && !fun.trim().isEmpty()) {
			TelbetixObject telbetixObject;
			if (field.isJLTelbetixObject()) {
				telbetixObject = this.field.getTelbetixObjectFromJL();
			} else
				telbetixObject = this.field.getTelbetixObject();

			// Placeholders are substituted before expression evaluation, so the evaluated
			// expressions see concrete values. Matcher.quoteReplacement keeps any '$' or '\' in
			// the values literal.
			fun = fun.replaceAll("\\[K1\\]", Matcher.quoteReplacement(telbetixObject.getCodice()));
			fun = fun.replaceAll("\\[P1\\]", Matcher.quoteReplacement(telbetixObject.getParametro()));
			fun = fun.replaceAll("\\[T1\\]", Matcher.quoteReplacement(telbetixObject.getTipo()));
			// [Tx] takes the current filter text, so onFilterChange reloads the tree with the new
			// filter embedded in the FUN.
			fun = fun.replaceAll("\\[Tx\\]", Matcher.quoteReplacement(getFilter()));

			if (updCompOnChoose != null)
				fun = updCompOnChoose.evaluateExpression(fun);
			else
				fun = getWebup().evaluateExpression(fun);

			LOGGER.info("Loading tree using fun: {}", fun);
			this.tree = this.treeDAO.buildComponent(fun);
			this.tree.setWebup(getWebup());

			// The setup turns on dynamic expansion, so children are fetched on demand by
			// onNodeExpand; node text is set only when the Tre "Txt" attribute exists.
			Setup s = new Setup();
			SetupEntry entry = new SetupEntry(null);
			String nodeText = field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Txt");
			if (nodeText != null)
				entry.getAttributes().put(SetupFieldType.TRE_NODE_TEXT.getName(), nodeText);
			entry.getAttributes().put(SetupFieldType.TRE_DYN_EXPAND.getName(), "Yes");
			s.getAllSetupEntries(SetupKey.TRE).add(entry);
			
			treeDAO.applySetup(this.tree, s);
		}
	}

	/**
	 * Precedence: a non-blank Tre "Fun" attribute wins. Otherwise a TFK of "FUN" supplies its PFK,
	 * overriding the combo FUN, which is taken only when it is not "*BLANK". Returns null when
	 * none of these apply.
	 */
	private String retrieveSearchFun() {
		String fun = field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue() + "Fun");

		if (fun != null && !fun.trim().isEmpty()) {
			return fun;
		}

		if (!"*BLANK".equals(field.getComboFun())) {
			fun = field.getComboFun();
		}

		String tfk = field.getTfk();
		String pfk = field.getPfk();

		// This comparison is case-sensitive, unlike the TFK check in SearchControllerCommon.
		if (tfk != null && pfk != null && "FUN".equals(tfk)) {
			fun = pfk;
		}

		return fun;
	}

	public void setField(InputField field, TelbetixUIComponent component) {
		this.diesis = false;
		this.field = field;
		this.updCompOnChoose = component;
		// The current field value seeds the filter, so the first load already substitutes it for
		// [Tx].
		this.filter = this.field.getValue();

		loadTree();
	}

	public void setFieldAndDialogOpened(InputField field, TelbetixUIComponent component) {
		setField(field, component);
		getWebup().setTreeDialogOpened(true);
	}
	
	public void setFieldFromDiesis() {
		this.diesis = true;
		
		this.updCompOnChoose = null;
		this.field = new InputFieldPlaceHolder();
		// Sdf(true) makes every expansion reuse the DIESIS_FILE FUN, and Sel(all) gives every node
		// a checkbox.
		field.setExtension("TreFun(" + FunHelper.DIESIS_FILE.getFun() + ") TreSdf(true) TreTxt(Code) TreSel(all)");
		field.setTelbetixObject(this.diesisController.getTelbetixObject());
		if(this.diesisController.getDiesis() != null){
			field.setValue(this.diesisController.getDiesis().getSelectedPath());
		}
		// Null becomes "" so the [Tx] substitution always receives a string.
		this.filter = field.getValue() == null ? "" : field.getValue();
		
		loadTree();
	}

	/**
	 * The value is the codes of the node's ancestors joined by spaces; ancestors coded "A" and "B"
	 * give "A B". With Tre "Col" set, each code comes from that column of the ancestor's row, and
	 * ancestors without a row or cell are skipped.
	 */
	public void selectNode(TelbetixTreeNode telbetixTreeNode) {
		String col = getField().getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Col");

		String value;
		if (col != null && !col.isEmpty()) {
			value = telbetixTreeNode.getAncestors()
					.stream()
					.filter(n -> n.getRow() != null)
					.map(TelbetixTreeNode::getRow)
					.map(r -> r.get(col))
					.filter(so -> so != null)
					.map(Cell::getTelbetixObject)
					.map(TelbetixObject::getCodice)
					.collect(Collectors.joining(" "));
		} else {
			value = telbetixTreeNode.getAncestors()
					.stream()
					.filter(n -> n.getUserObject() != null)
					.map(TelbetixTreeNode::getUserObject)
					.map(TelbetixObject::getCodice)
					.collect(Collectors.joining(" "));
		}

		field.setValue(value);

		RequestContext rc = RequestContext.getCurrentInstance();
		
		if (diesis){
			rc.update("diesisForm");
		} else {
			updateField.fire(field);
		}

		// Fld components are routed to FldController; every other component, including null in
		// diesis mode, goes to InpExuUtil.
		if (updCompOnChoose instanceof Fld)
			fldController.fieldEvent((Fld) updCompOnChoose);
		else
			inpExuUtil.fieldEvent(updCompOnChoose, field);

		// Hides the client widget and clears the flag set by setFieldAndDialogOpened.
		rc.execute("PF('treeFieldDlg').hide()");
		getWebup().setTreeDialogOpened(false);
	}

	public void onNodeSelected(NodeSelectEvent event) {
		// The selection is read from the tree model, not from the event.
		TreeNodeAdapter adapter = (TreeNodeAdapter) this.tree.getSelected();

		if (adapter == null) {
			return;
		}

		// Clicking a branch toggles it and loads its children when it opens; the clicked component
		// is then added to the render ids so the partial response redraws it.
		if (!adapter.isLeaf()) {
			adapter.setExpanded(!adapter.isExpanded());

			if (adapter.isExpanded()) {
				onNodeExpand(adapter.getWrapped(), tree);
			}

			UIComponent uiComponent = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());

			FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add(uiComponent.getClientId());
		}
	}

	public void onNodeExpand(NodeExpandEvent event) {
		TreeNodeAdapter adapter = (TreeNodeAdapter) event.getTreeNode();

		adapter.setExpanded(!adapter.isExpanded());

		if (adapter.isExpanded()) {
			onNodeExpand(adapter.getWrapped(), tree);
		}
	}

	/**
	 * Publishes T1, P1, K1, FU and Nm from the node's object (nulls become "") plus each row
	 * cell's code as tree variables, so the child FUN's expressions can refer to the expanded
	 * node.
	 */
	private void onNodeExpand(TelbetixTreeNode telbetixTreeNode, Tree tree) {
		TelbetixObject so = telbetixTreeNode.getUserObject();

		String t1 = so.getTelbetixClass().getTipo() == null ? "" : so.getTelbetixClass().getTipo();
		String p1 = so.getTelbetixClass().getParametro() == null ? "" : so.getTelbetixClass().getParametro();
		String k1 = so.getCodice() == null ? "" : so.getCodice();
		String fu = so.getExec() == null ? "" : so.getExec();
		String nm = so.getNome() == null ? "" : so.getNome();
		tree.put("T1", t1);
		tree.put("P1", p1);
		tree.put("K1", k1);
		tree.put("FU", fu);
		tree.put("Nm", nm);

		telbetixTreeNode.getRow().forEach((k, v) -> {
			tree.put(k, v.getTelbetixObject().getCodice());
		});

		String fun = null;

		// The child FUN comes from the row column named by Tre "Fco", or else from
		// retrieveSearchFun when Sdf is "true". If neither applies, the node's fun is left
		// unchanged before expand.
		String fco = field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue() + "Fco");
		if (fco != null && !fco.trim().isEmpty()) {
			fun = telbetixTreeNode.getRow().get(fco).getTelbetixObject().getCodice();
		} else if ("true".equalsIgnoreCase(field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Sdf")))
			fun = retrieveSearchFun();

		if (fun != null && !fun.trim().isEmpty() && telbetixTreeNode.getUserObject() != null) {
			TelbetixObject telbetixObject = telbetixTreeNode.getUserObject();
			fun = fun.replaceAll("\\[K1\\]", Matcher.quoteReplacement(telbetixObject.getCodice()));
			fun = fun.replaceAll("\\[P1\\]", Matcher.quoteReplacement(telbetixObject.getParametro()));
			fun = fun.replaceAll("\\[T1\\]", Matcher.quoteReplacement(telbetixObject.getTipo()));
			fun = fun.replaceAll("\\[Tx\\]", Matcher.quoteReplacement(getFilter()));
			fun = this.tree.evaluateExpression(fun);

			telbetixTreeNode.setFun(new FUNParser().parse(fun));
		}

		treeDAO.expand(tree, telbetixTreeNode);
		// Set after expand so the node is recorded as already loaded.
		telbetixTreeNode.setChildrenRetrieved(true);
	}

	/**
	 * With Sel "all" every node gets a checkbox; otherwise only leaves get one.
	 */
	public boolean renderCheckbox(TelbetixTreeNode node) {
		if (isSelectAll()) {
			return true;
		} else
			return node.isLeaf();
	}

	public void onFilterChange() {
		loadTree();
	}

	public boolean isSelectAll() {
		return "all".equalsIgnoreCase(getField().getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Sel"));
	}

	public boolean hasFilter() {
		// Checks field for null, so this is usable before any set method has run.
		return field != null && "true".equalsIgnoreCase(field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Flt"));
	}

	public boolean hasGrid() {
		return field != null && "true".equalsIgnoreCase(field.getExtAttributeByName(GraphComp.TRE.getXmlAttributeValue(), "Gri"));
	}

	public TreeNode getRootAsTreeNode() {
		return rootAsTreeNode;
	}

	public InputField getField() {
		return field;
	}

	public Tree getTree() {
		return this.tree;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	Webup getWebup() {
		return webup.get();
	}

	/**
	 * Clears the dialog-open flag, as selectNode does after a choice.
	 */
	public void handleClose() {
		getWebup().setTreeDialogOpened(false);
	}
}
