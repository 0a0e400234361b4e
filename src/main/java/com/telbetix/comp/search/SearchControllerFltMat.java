/*
 * Runs a view-scoped search dialog in which the user picks a value for an input field or a table
 * cell from a matrix of results. An opening call (setField or setFieldAndDialogOpened) clears the
 * previous state and stores the target. It then loads a scheda, either from a text-search fun or
 * from a fun derived from Tfk/Pfk/Qry attributes, and shows the dialog. The filter panel and the
 * matrix are found lazily among the scheda's sections and cached in fields. Choosing a row writes
 * its value and decode into the field or cell, maps further form fields and fires field events.
 * Confirm reloads the matrix from the filter panel, and close clears everything.
 */
package com.telbetix.comp.search;

import com.telbetix.annotation.Current;
import com.telbetix.comp.KupCardController;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.fld.FldController;
import com.telbetix.comp.inputpanel.InputPanelController;
import com.telbetix.comp.inputpanel.dao.InputPanelDAO;
import com.telbetix.comp.matrix.KupMatrixPersister;
import com.telbetix.comp.matrix.dao.MatrixDAOTelbetix;
import com.telbetix.comp.tbl.TblControllerInterface;
import com.telbetix.comp.tooltip.KupTipController;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.PaginatorRequestEvent;
import com.telbetix.gui.UpdateField;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.ketchup.comp.tooltip.KupLoadAndDetail;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.user.LanguagesManager;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.WebUPProvider;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.comp.scheda.Section;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.primefaces.context.RequestContext;

/**
 * View-scoped, so one instance serves the whole JSF view and the fields below carry the open
 * dialog's state across its ajax requests.
 */
@ViewScoped
@Named
public class SearchControllerFltMat extends ComponentController implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Refreshes only the filter area, and only when the updated panel has this dialog's panel key.
	 * Calling getInputPanel here may resolve the panel lazily and also apply its auto-focus setup.
	 */
	public void observes(@Observes @ViewUpdate InputPanel identifiable) {
		if (getInputPanel() != null && getInputPanel().getKey().equals(identifiable.getKey())) {
			RequestContext.getCurrentInstance().update("schPnlGrp_fltmat:fltmat_acc:searchFilters_fltmat");
		}
	}
	
	/**
	 * Refreshes the result table only for this dialog's own matrix. getMatrix throws if a loaded
	 * scheda has no MAT section.
	 */
	public void observes(@Observes @ViewUpdate Matrix identifiable) {
		if (getMatrix() != null && getMatrix().getKey().equals(identifiable.getKey())) {
			RequestContext.getCurrentInstance().update("schPnlGrp_fltmat:searchTableCont_fltmat");
		}
	}
	
	@Override
	public String getId() {
		// Before any opening, or after reset, no scheda exists and the fixed id is used.
		if (getScheda() != null) {
			return getScheda().getKey();
		}
		return "searchDataTable";
	}

	/**
	 * Target of the search. It is null after reset, and most methods below assume it is set.
	 */
	private InputField field;
	/**
	 * Component notified after a choice. Its fun and type steer calculateSearchFun, and its key is
	 * added as setup ID in manageConfirmAction.
	 */
	private BasicTelbetixUIComponent updCompOnChoose;
	private TelbetixForm form;
	/**
	 * Set by onKupMatRowSelected, read while writing and mapping values, then cleared at the end
	 * of rowSelectPriv.
	 */
	private Row selectedRow;
	/**
	 * A non-null cell means cell mode: the choice goes into a table cell instead of the field, and
	 * the search fun comes from cell or column attributes.
	 */
	private Cell cell;
	private Scheda scheda;
	private InputPanel inputPanel;
	private Matrix matrix;
	/**
	 * The matrix fun as first resolved. Each confirm rebuilds from it, so the setup ID and
	 * evaluated expressions don't pile up over repeated confirms.
	 */
	private String matrixFun;
	private Column column;
	private String rowIdStr;
	private String tblComponentId;
	private TblControllerInterface controller;
	/**
	 * Optional query code that overrides the field's Qry attribute. reset leaves it untouched, so
	 * it survives the reset inside an opening call.
	 */
	private String scpQryCod;
	
	/**
	 * Fired by handleNext to request the next page of the matrix.
	 */
	@Inject
	private Event<PaginatorRequestEvent<Matrix>> paginatorEvent;
	
	@Inject
	private InpExuUtil inpExuUtil;

	@Inject @SuppressWarnings("all")
	@UpdateField
	private Event<InputField> updateField;
	
	@Inject
	private TelbetixObjectFormatter telbetixObjectFormatter;
	
	@Inject @Current
	protected Instance<Webup> webup;
	
	@Inject
	private FldController fldController;
	
	@Inject
	private WebUPProvider webupProvider;
	
	@Inject 
	private SchedaDAO schedaDAO;
	
	@Inject
	private LanguagesManager lm;
	
	@Inject
	private MatrixDAOTelbetix matrixDAO;
	
	@Inject
	private InputPanelController inputPanelController;
	
	@Inject
	private InputPanelDAO inputPanelDAO;
	
	@Inject
	private FunBuilder funBuilder;
	
	@Inject
	private KupCardController kupCardController;
	
	@Inject
	private KupTipController kupTipController;
	
	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;
	
	@Inject
	private SearchControllerCommon searchControllerCommon;
	
	public boolean hasNext() {
		// All three checks short-circuit, so a missing matrix, popup or button yields false
		// without an exception.
		if (getMatrix() != null && getMatrix().getUIPopup() != null && getMatrix().getUIPopup().getNextButton() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Expects hasNext to be true, since the button node is dereferenced directly.
	 */
	public void handleNext() {
		TelbetixTreeNode node = getMatrix().getUIPopup().getNextButton();
		String nextFun = null;
		if (node.getFun() != null) {
			nextFun = node.getFun().toString();
		}
		// With no fun on the button, the current matrix fun is reused with its PAG parameter set
		// to YES.
		if (StringUtils.isEmpty(nextFun)) {
			//PAG=Yes
			nextFun = AssigmentExecutor.addToParametro(getMatrix().getFun(), "PAG", "YES");
		}
		// No event is fired when neither source yields a fun.
		if (!StringUtils.isEmpty(nextFun)) {
			final PaginatorRequestEvent<Matrix> event = new PaginatorRequestEvent<>();
			event.setComp(getMatrix());
			event.setTable(getMatrix().getData());
			event.setFun(nextFun);
			paginatorEvent.fire(event);
		}
	}
	
	public String getMatrixId() {
		// For a field named CLI this gives searchDialog_fltmat_CLI. In cell mode the rebased row
		// id and the column code are appended, which keeps ids distinct per cell.
		String id = "searchDialog_fltmat_" + field.getName();
		if (getCell() != null) {
			id += "_" + KetchupUtils.rebase(rowIdStr, 0, 1) + "_" + column.getCode();
		}
		return id;
	}

	public void onKupMatPersistState() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String state = parameters.get("state");
		// Nothing is persisted or logged without a state parameter or a resolved matrix.
		if (state == null) {
			return;
		}
		Matrix _matrix = getMatrix();
		if (_matrix == null) {
			return;
		}
		KetchupUtils.addKupEventLog(_matrix, parameters);
		KupMatrixPersister.persist(state, _matrix, matrixDAO);
	}

	public void loadAndDetailRequest() throws IOException {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		// Both request handlers wrap the current matrix and the raw request parameters and
		// delegate the work to the tooltip controller.
		KupLoadAndDetail loadAndDetail = new KupLoadAndDetail(getMatrix(), parameters);
		kupTipController.loadAndDetailRequest(loadAndDetail);
	}

	public void cellOptionsRequest() throws IOException {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		KupLoadAndDetail loadAndDetail = new KupLoadAndDetail(getMatrix(), parameters);
		kupTipController.cellOptionsRequest(loadAndDetail);
	}

	public void onCardApplyExtraColumn() throws IOException {
		TelbetixUIComponent telbetixComp = getMatrix();
		// getMatrix returns null only when no scheda is loaded, so the card call is skipped in
		// that case.
		if (telbetixComp == null) {
			return;
		}
		kupCardController.onCardApplyExtraColumn(telbetixComp);
	}

	public void onKupMatRowSelected() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String ids = parameters.get("ids");
		// ids is taken as an index into the matrix's data rows. Missing or non-numeric values are
		// ignored.
		if (ids != null && StringUtils.isNumeric(ids)) {
			// Reads the matrix field directly rather than through getMatrix, so the matrix must
			// already have been resolved.
			Matrix comp = matrix;
			setSelectedRow(comp.getData().getRows().get(Integer.parseInt(ids)));
			onRowSelect();
		}
	}

	public void onRowSelect() {
		// Hide the dialog
		RequestContext.getCurrentInstance().execute("PF('searchDlg_fltmat').hide()");
		getWebup().setSearchFltMatDialogOpened(false);
		rowSelectPriv();
		// In cell mode the browser cell is updated by script inside rowSelectPriv, so the field
		// event is fired only in field mode.
		if (getCell() == null) {
			getUpdateField().fire(field);
		}
	}
	
	public void onMobileRowSelect() {
		// The mobile path neither hides the dialog nor fires updateField. It navigates back to the
		// main page and tells the script whether it runs inside the app.
		rowSelectPriv();
		RequestContext.getCurrentInstance().execute("PrimeFaces.Mobile.navigate('#main',{transition:'none'});scrollToPosition(" + webupProvider.isInApp() + ")");
	}

	private String getSelectedValue() {
		Matrix _matrix = getMatrix();
		String rowObject = _matrix.getRowObject();
		// With no row object, the value is the first visible column. For visible columns [COD,
		// DES] that is the selected row's COD cell.
		if (rowObject == null || rowObject.trim().isEmpty()) {
			List<Column> visibleColumns = _matrix.getData().getVisibleColumns();
			// Returns null when the matrix has no visible columns.
			if (visibleColumns.size() > 0) {
				return getTelbetixObjectFormatter().formatCell(visibleColumns.get(0), selectedRow, getWebup().getLocale());
			}
		} else {
			// Otherwise the value comes from the column named by the row object.
			Column c = _matrix.getData().getColumnByName(rowObject);
			return getTelbetixObjectFormatter().formatCell(c, selectedRow, getWebup().getLocale());
		}
		return null;
	}

	private String getSelectedDecode() {
		Matrix _matrix = getMatrix();
		String rowObject = _matrix.getRowObject();
		// Mirrors getSelectedValue. In the [COD, DES] example the decode is DES, and it is null
		// with fewer than two visible columns.
		if (rowObject == null || rowObject.trim().isEmpty()) {
			List<Column> visibleColumns = _matrix.getData().getVisibleColumns();
			if (visibleColumns.size() > 1) {
				return getTelbetixObjectFormatter().formatCell(visibleColumns.get(1), selectedRow, getWebup().getLocale());
			}
		} else {
			// With a row object, the decode comes from the ID_DE column if the matrix has one.
			Column c = _matrix.getData().getColumnByName("ID_DE");
			if (c != null) {
				return getTelbetixObjectFormatter().formatCell(c, selectedRow, getWebup().getLocale());
			}
		}
		return null;
	}

	private void setSelectedValueInField() {
		String v = getSelectedValue();
		// Null means leave the value as it is, while an empty string still overwrites it.
		if (v != null) {//si imposta anche a ""
			field.setValue(v);
		}
		v = getSelectedDecode();
		if (v != null) {
			// The decode becomes the text of the field's object, not its value.
			field.getTelbetixObject().setTesto(v);
		}
	}

	private void setSelectedValueInCell() {
		String v = getSelectedValue();
		if (v != null) {//si imposta anche a ""
			// The server-side table is updated first; the script call then shows the same value in
			// the browser.
			TblControllerInterface.updateCellValue(controller, getUpdCompOnChoose(), field.getName(), KetchupUtils.rebase(rowIdStr, 0, 1), column.getCode(), v);
			// The value is JavaScript-escaped because it is placed inside a single-quoted literal.
			RequestContext.getCurrentInstance().execute("setCellValue('" + tblComponentId + "', '" + rowIdStr + "', '" + column.getCode() + "', '" + StringEscapeUtils.escapeJavaScript(v) + "');");
		}
	}

	private void rowSelectPriv() {
		if (getCell() != null) {
			setSelectedValueInCell();
		} else {
			setSelectedValueInField();
		}

		// Mapping reads selectedRow, so it must run before selectedRow is cleared just below.
		mapFields();

		selectedRow = null;
		// A Fld gets its own event handler. Any other component goes through the generic field
		// event, flagged with isRowSelect so the handler can tell a row choice apart.
		if (getUpdCompOnChoose() instanceof Fld) {
			fldController.fieldEvent((Fld) getUpdCompOnChoose());
		} else {
			Map<String, Object> extraParams = new HashMap<String, Object>();
			extraParams.put("isRowSelect", true);
			getInpExuUtil().fieldEvent(getUpdCompOnChoose(), field, extraParams);
		}

	}

	private void mapFields() {
		// The Map attribute under the SRC prefix holds assignments. Each one names a form field
		// and the selected-row column whose object code it receives.
		String srcMap = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "Map");
		if (srcMap == null || srcMap.trim().isEmpty()) {
			return;
		}
		final AssignmentList st = AssigmentExecutor.compile(srcMap);
		st.getAssignments().forEach(ass -> {
			String name = ass.getVariableName().getValue();
			String value = ass.getVariableValue().getValue();
			InputField f = form.getInputFieldByName(name);
			TelbetixObject so = selectedRow.get(value) != null ? selectedRow.get(value).getTelbetixObject() : null;
			// Skips an assignment when the form has no such field or the row has no such cell.
			// Each field actually set is announced with its own updateField event.
			if (f != null && so != null) {
				f.setValue(so.getCodice());
				getUpdateField().fire(f);
			}
		});;
	}
	
	public String adjustFun(String fun, String id) {
		// Adds ID=id to the fun's setup section.
		fun = AssigmentExecutor.addToSetupSetup(fun, "ID", id);
		return fun;
	}
	
	public void setField(InputField field, BasicTelbetixUIComponent component, TelbetixForm form) {
		// Field-mode entry point: the null table arguments leave getCell null.
		setField(null, null, field, null, null, null, component, form);
	}

	public void setField(TblControllerInterface controller, String tblComponentId, InputField field, 
			Column column, String rowIdStr, Cell cell, BasicTelbetixUIComponent component, TelbetixForm form) {
		// reset is required because loadSchedaFltMat loads only when no scheda is held, and a
		// stale scheda, matrix or panel would otherwise be reused.
		reset();
		this.controller = controller;
		setTblComponentId(tblComponentId);
		setColumn(column);
		setRowIdStr(rowIdStr);
		setCell(cell);
		this.form = form;
		setFieldPriv(field, component);
	}
	
	public void setFieldAndDialogOpened(InputField field, BasicTelbetixUIComponent component, TelbetixForm form, String scpQryCod) {
		// Stored before delegating, because the delegate's reset does not clear it and
		// calculateSearchFun reads it during setFieldPriv.
		this.scpQryCod = scpQryCod;
		setFieldAndDialogOpened(field, component, form);
	}

	public void setFieldAndDialogOpened(InputField field, BasicTelbetixUIComponent component, TelbetixForm form) {
		//Serve per non far aprire la schermata di ricerca quando il campo è vuoto e NON SPECIFICO (con valore a blank)
		if (isTxtSpl(field) && StringUtils.isBlank(field.getValue())) {
			return;
		}
		reset();
		this.form = form;
		setFieldPriv(field, component);
		getWebup().setSearchFltMatDialogOpened(true);
		// Cleared only after the fun is built, so the code applies to this opening alone.
		scpQryCod = null;
	}
	
	public boolean isWithoutVisibleFields() {
		// True only when a scheda is loaded, it has an INP section, and that panel shows no input
		// fields.
		return getScheda() != null && getInputPanel() != null && getInputPanel().getTelbetixForm().getVisibleInputFields().isEmpty();
	}
	
	/**
	 * Clears all per-dialog state except scpQryCod; injected beans are untouched.
	 */
	public void reset() {
		this.scheda = null;
		this.matrix = null;
		this.matrixFun = null;
		this.inputPanel = null;
		this.field = null;
		this.form = null;
		this.updCompOnChoose = null;
		this.selectedRow = null;
		this.column = null;
		this.rowIdStr = null;
		this.cell = null;
		this.controller = null;
		this.tblComponentId = null;
	}

	private void setFieldPriv(InputField field, BasicTelbetixUIComponent component) {
		this.field = field;
		setUpdCompOnChoose(component);

		// Must come first, since isWithoutVisibleFields, manageConfirmAction and the matrix
		// lookups all read the scheda.
		loadScheda();

		String refreshId = "schPnlGrp_fltmat:searchDialog_fltmat";
		// With no filters to fill in, the matrix is loaded at once. The table container is added
		// to the space-separated update list so the results show on opening.
		if (isWithoutVisibleFields()) {
			// No visible filter fields: load the matrix right away and refresh the table as well
			manageConfirmAction();
			refreshId = refreshId + " schPnlGrp_fltmat:searchTableCont_fltmat";
		}
		openSearchDlg(refreshId);
	}

	private void loadScheda() {
		// The field's search type picks the loader: txtspl uses the typed text, anything else the
		// computed filter fun.
		if (isTxtSpl()) {
			loadSchedaTxtSpl();
		} else {
			loadSchedaFltMat();
		}
	}
	
	private String normalizeAnswer() {
		String request = getInputField().getValue().trim().toUpperCase();
		// Makes the request start with CON. " red car " becomes "CON RED CAR", and "abc con xyz"
		// is cut to " CON XYZ" with its leading space kept.
		if(!request.startsWith("CON ")) { //The text is already upper case
			int idx = request.indexOf(" CON ");
			if(idx < 0) {
				request = "CON " + request;
			}
			else {
				request = request.substring(idx);
			}
		}
		// Prefixed with the object's type and parameter and a space, so type CN and parameter CLI
		// give "CNCLI CON RED CAR".
		return getInputField().getTelbetixObject().getTipo() + getInputField().getTelbetixObject().getParametro() + " " + request;
	}
	
	private void loadSchedaTxtSpl() {
		String searchFun = funBuilder.buildAsString(FunHelper.SRC_TXT_SPL,normalizeAnswer());
		// Always reloads, unlike loadSchedaFltMat, because the fun depends on the text typed each
		// time.
		scheda = schedaDAO.load(schedaDAO.buildComponent(searchFun), getWebup());
		scheda.setWebup(getWebup());
	}
	
	private void loadSchedaFltMat() {
		// After reset the scheda is always null, so every opening loads a fresh one.
		if (getScheda() == null) {
			String searchFun = calculateSearchFun();
			scheda = schedaDAO.load(schedaDAO.buildComponent(searchFun), getWebup());
			scheda.setWebup(getWebup());
		}
	}
	
	protected String calculateSearchFun() {
		String tfk = null;
		String pfk = null;
		final String srcExtPrefix = GraphComp.SRC.getXmlAttributeValue();
		// FLD components use their own fun as Pfk with Tfk set to FUN. If that fun is empty, both
		// stay null and the Qry fallback below applies.
		if (getUpdCompOnChoose().getComponentType().equals(ComponentType.FLD)) {
			if (StringUtils.isNotEmpty(getUpdCompOnChoose().getFun())) {
				pfk = getUpdCompOnChoose().getFun();
				tfk = "FUN";
			}
		} else if (getCell() != null) {
			// In cell mode, the cell's Src attributes are used when its Acp Src flag is yes.
			// Otherwise the cell's plain Tfk/Pfk are used.
			if ("yes".equalsIgnoreCase(getCell().getCellCmp().getExtAttributeByName(GraphComp.ACP.getXmlAttributeValue() + "Src"))) {
				tfk = getCell().getCellCmp().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Tfk");
				pfk = getCell().getCellCmp().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Pfk");
			} else {
				tfk = getCell().getCellCmp().getTfk();
				pfk = getCell().getCellCmp().getPfk();
			}
			//SRC sulla column se SRC sulla cella non ce lo ha!!!!
			if (tfk == null && pfk == null) {
				if (getColumn() != null) {
					if ("yes".equalsIgnoreCase(getColumn().getExtAttributeByName(GraphComp.ACP.getXmlAttributeValue() + "Src"))) {
						tfk = getColumn().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Tfk");
						pfk = getColumn().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Pfk");
					} else {
						tfk = getColumn().getTfk();
						pfk = getColumn().getPfk();
					}
				}
			}
		} else {
			// Field mode reads Tfk and Pfk under the SRC prefix through the two-argument lookup.
			tfk = getInputField().getExtAttributeByName(srcExtPrefix, "Tfk");
			pfk = getInputField().getExtAttributeByName(srcExtPrefix, "Pfk");
		}
		// The search fun is the Pfk itself. A non-blank Tfk with a blank Pfk skips the fallback
		// below and so ends at the exception.
		String searchFun = pfk;
		if (StringUtils.isBlank(tfk) && StringUtils.isBlank(pfk)) {
			// No Tfk/Pfk: build the search fun from the Qry attribute
			if (getCell() != null && getColumn() != null) {
				if (StringUtils.isNotBlank(getCell().getCellCmp().getExtAttributeByName(srcExtPrefix + "Qry"))) {
					// Position defaults to V unless QryPos is set; each branch builds the query
					// fun from object type+parameter, query, position and the typed value.
					String pos = "V";
					if(StringUtils.isNotBlank(getCell().getCellCmp().getExtAttributeByName(srcExtPrefix + "QryPos"))) {
						pos = getCell().getCellCmp().getExtAttributeByName(srcExtPrefix + "QryPos") ;
					}
					searchFun = funBuilder.buildAsString(FunHelper.SCH_SCP_QRY, 
							getCell().getTelbetixObject().getTipo() + getCell().getTelbetixObject().getParametro(),
							getCell().getCellCmp().getExtAttributeByName(srcExtPrefix + "Qry"), 
							pos, getInputField().getValue());
				} else if (StringUtils.isNotBlank(getColumn().getExtAttributeByName(srcExtPrefix + "Qry"))) {
					String pos = "V";
					if(StringUtils.isNotBlank(getColumn().getExtAttributeByName(srcExtPrefix + "QryPos"))) {
						pos = getColumn().getExtAttributeByName(srcExtPrefix + "QryPos") ;
					}
					searchFun = funBuilder.buildAsString(FunHelper.SCH_SCP_QRY, 
							getColumn().getColumnObject().getTipo() + getColumn().getColumnObject().getParametro(),
							getColumn().getExtAttributeByName(srcExtPrefix + "Qry"), 
							pos, getInputField().getValue());
				}
			} else if (field.getPfk() != null) {
				// A field without Src attributes can still carry its own Pfk as the fun.
				searchFun = field.getPfk();
			} else {
				String pos = "V";
				if(StringUtils.isNotBlank(getInputField().getExtAttributeByName(srcExtPrefix, "QryPos"))) {
					pos = getInputField().getExtAttributeByName(srcExtPrefix, "QryPos") ;
				}
				searchFun = getFunBuilder().buildAsString(FunHelper.SCH_SCP_QRY, 
						getInputField().getTelbetixObject().getTipo() + getInputField().getTelbetixObject().getParametro(),
						scpQryCod != null ? scpQryCod : getInputField().getExtAttributeByName(srcExtPrefix, "Qry"), 
						pos, getInputField().getValue());
			}
		}
		if (StringUtils.isBlank(searchFun)) {
			throw new RuntimeException("FUN for src flt not specified. Tfk/Pfk, function or ext not set properly");
		}
		// Variables in the fun are resolved in the context of the chosen component.
		searchFun = getUpdCompOnChoose().evaluateExpression(searchFun);
		return searchFun;
	}
	
	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	private Scheda getScheda() {
		return scheda;
	}

	public InputPanel getInputPanel() {
		// The first section whose active component is INP is cached. When none exists, null is
		// returned and nothing is cached, so the lookup repeats on later calls.
		if (inputPanel == null && getScheda() != null) {
			Section section = null;
			if (getScheda().getSections() != null) {
				section = getScheda().getSections().stream().filter(s -> s.getActiveComponent().getComponentType().equals(ComponentType.INP)).findFirst().orElse(null);
			}
			if (section == null) {
				return null;
			} else {
				inputPanel = (InputPanel) section.getActiveComponent();
			}
		}
		if(inputPanel == null) {
			return inputPanel;
		}
		// Turn on auto focus in the input panel setup
		List<SetupEntry> l = inputPanel.getSetup().getAllSetupEntries(inputPanel.getComponentType().getSetupKey());
		// With no entries for this component type, one empty entry is registered so the attribute
		// can be set on it.
		if(l.isEmpty()) {// no setup entry for this component type: add an empty one
			l = new ArrayList<>();
			l.add(new SetupEntry(null));
			inputPanel.getSetup().getAllSetupEntries().put(inputPanel.getComponentType().getSetupKey(), l);
		}
		// Only the first setup entry gets the auto-focus flag.
		SetupEntry se = inputPanel.getSetup().getAllSetupEntries().get(inputPanel.getComponentType().getSetupKey()).get(0);
		se.getAttributes().put(SetupFieldType.INP_AUTO_FOCUS.getName(), "Yes");
		return inputPanel;
	}

	public Matrix getMatrix() {
		// Returns null when no scheda is loaded, but a loaded scheda without a MAT section throws.
		if (matrix == null && getScheda() != null) {
			Section section = null;
			if (getScheda().getSections() != null) {
				section = getScheda().getSections().stream().filter(s -> s.getActiveComponent().getComponentType().equals(ComponentType.MAT)).findFirst().orElse(null);
			}
			if (section == null) {
				throw new RuntimeException(getScheda().getFun() + " without MAT section");
			} else {
				matrix = (Matrix) section.getActiveComponent();
				// Captured only on first resolution, so the setFun calls in manageConfirmAction
				// don't change this base fun.
				matrixFun = matrix.getFun();
			}
		}
		return matrix;
	}
	
	private void openSearchDlg(String refreshId) {
		// The dialog is shown first, then the given space-separated ids are re-rendered.
		RequestContext.getCurrentInstance().execute("PF('searchDlg_fltmat').show()");
		RequestContext.getCurrentInstance().update(refreshId);
	}

	public void setSelectedRow(Row selectedRow) {
		this.selectedRow = selectedRow;
	}
	
	void setUpdCompOnChoose(BasicTelbetixUIComponent updCompOnChoose) {
		this.updCompOnChoose = updCompOnChoose;
	}
	
	private Event<InputField> getUpdateField() {
		return updateField;
	}

	public InputField getInputField() {
		return field;
	}

	public Row getSelectedRow() {
		return selectedRow;
	}

	BasicTelbetixUIComponent getUpdCompOnChoose() {
		return updCompOnChoose;
	}
	
	InpExuUtil getInpExuUtil() {
		return inpExuUtil;
	}

	public TelbetixObjectFormatter getTelbetixObjectFormatter() {
		return telbetixObjectFormatter;
	}

	public Webup getWebup() {
		return webup.get();
	}

	public boolean isRenderMobileDataTable() {
		// Only SRC fields whose Mod attribute is table, in any case, render the mobile data table.
		if (getInputField() != null && GraphComp.SRC.equals(getInputField().getGraphComp())) {
			return "table"
					.equalsIgnoreCase(getInputField().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "Mod"));
		}
		return false;
	}

	public List<InputButton> getButtons() {
		// A new list is built on each call, so button indexes from the client always refer to this
		// single confirm button.
		List<InputButton> commands = new ArrayList<>();
		
		TelbetixObject so = new TelbetixObject(";;confirmButton");
		// The label comes from the languages manager, with Conferma as the fallback text.
		String confirmLabel = lm.getString("WEB.0001", "Conferma");
		so.setTesto(confirmLabel);
		InputButton b = new InputButton();
		b.setTelbetixObject(so);
		commands.add(b);
		
		return commands;
	}

	public void handleClose() {
		// Uses the cached panel field, so a panel never resolved is not exited and no lookup is
		// triggered.
		if(inputPanel != null) {
			inputPanelDAO.exit(inputPanel);
		}
		reset();
		getWebup().setSearchFltMatDialogOpened(false);
	}

	public void onKetchupBtnClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String index = parameters.get("index");
		if (index == null) {
			return;
		}
		List<InputButton> buttons = getButtons();
		// With one button, only index 0 leads to an action.
		int i = Integer.valueOf(index);
		InputButton btn = buttons.get(i);
		// Dispatches on the button object's code; codes not listed do nothing.
		switch (btn.getTelbetixObject().getCodice()) {
			case "confirmButton":
				manageConfirmAction();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Submits the filter panel when it has an update service, then reloads the matrix. The fun is
	 * matrixFun with the panel's expressions evaluated and the chosen component's key added as
	 * setup ID. getMatrix() runs first so that matrixFun is set.
	 */
	public void manageConfirmAction() {
		// Expects a scheda with an INP section, since getInputPanel is dereferenced without a
		// check.
		if (getInputPanel().hasUpdateService()) {
			// The cached field is valid here because the getInputPanel call just above has
			// resolved it.
			inputPanelController.submit(inputPanel);
		}
		getMatrix();
		// Built from the stored base fun each time: the panel's expressions are evaluated first,
		// then ID is set to the chosen component's key.
		String matFun = adjustFun(getInputPanel().evaluateExpression(matrixFun), getUpdCompOnChoose().getKey());
		getMatrix().setFun(matFun);
		matrixDAO.load(getMatrix(), getWebup());
	}
	
	public String getRowId(Row row) {
		return row.getRowId();
	}	

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public String getRowIdStr() {
		return rowIdStr;
	}

	public void setRowIdStr(String rowIdStr) {
		this.rowIdStr = rowIdStr;
	}

	public String getTblComponentId() {
		return tblComponentId;
	}

	public void setTblComponentId(String tblComponentId) {
		this.tblComponentId = tblComponentId;
	}
	
	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public SearchControllerCommon getSearchControllerCommon() {
		return searchControllerCommon;
	}

	public boolean isInpuPanelPresents() {
		// Also applies the auto-focus side effect of getInputPanel.
		return getInputPanel() != null;
	}

	public boolean isTxtSpl(InputField field) {
		// The search type comes from the field's attributes through SearchControllerCommon and is
		// matched exactly against txtspl.
		return SearchControllerCommon.getSrcTyp(field).equals("txtspl");
	}
	
	private boolean isTxtSpl() {
		return isTxtSpl(getInputField());
	}
	
	public String getTitle() {
		// Falls back to an empty title when no scheda is loaded.
		return getScheda() != null ? getScheda().getTitle2() : "";
	}
	public FunBuilder getFunBuilder() {
		return funBuilder;
	}
	public void setFunBuilder(FunBuilder funBuilder) {
		this.funBuilder = funBuilder;
	}
	public InputField getField() {
		return field;
	}
	/**
	 * Replaces only the target field, with no reset, loading or dialog opening.
	 */
	public void setField(InputField field) {
		this.field = field;
	}
}
