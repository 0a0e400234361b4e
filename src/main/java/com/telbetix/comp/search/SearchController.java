/*
 * Runs one search dialog per view. The dialog serves either a form input field or a single table
 * cell. One of the setField methods must come first: it stores the target (field, form, component
 * to notify, and cell, column and row ids when the search comes from a table) and derives the
 * search value. loadMatrix then builds the search function in retrieveSearchFun and loads the
 * results matrix through the DAO. On row selection, the chosen value is written back to the cell
 * or field and the source map is applied. A field event then goes to the component, and
 * client-side PrimeFaces scripts hide the dialog or switch mobile pages.
 */
package com.telbetix.comp.search;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.fld.FldController;
import com.telbetix.comp.matrix.dao.MatrixDAO;
import com.telbetix.comp.tbl.TblControllerInterface;
import com.telbetix.dyn.TargetIdsUpdater;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.PaginatorRequestEvent;
import com.telbetix.gui.UpdateField;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.WebUPProvider;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.tree.TelbetixTreeNode;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.primefaces.context.RequestContext;

/**
 * The controller of Search TELBETIX component
 *
 */

@ViewScoped
@Named
public class SearchController extends ComponentController implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the results of the current search. It is reused across searches and rebuilt only after
     * reset.
     */
    private Matrix matrix;
    private InputField field;
    /**
     * The component that gets the field event once a value is chosen. Its key is also written into
     * the search function as ID.
     */
    private TelbetixUIComponent updCompOnChoose;
    private TelbetixForm form;
    private String searchValue;  
    private Row selectedRow;
    private boolean viewAll;
    private Cell cell;
    private Column column;
    /**
     * Set only for a search that starts from a table cell, together with cell, column,
     * tblComponentId and controller. A non-null cell is what routes a selection back to the table.
     */
    private String rowIdStr;
    private String tblComponentId;
    private TblControllerInterface controller;

    @Inject
    private Event<PaginatorRequestEvent<Matrix>> paginatorEvent;
    @Inject
    private WebUPConfig webUPConfig;
    @Inject
    private InpExuUtil inpExuUtil;
    @Inject
    @UpdateField
    private Event<InputField> updateField;
    @Inject
    private TelbetixObjectFormatter telbetixObjectFormatter;
    @Inject
    @Current
    protected Instance<Webup> webup;
    @Inject
    private MatrixDAO matrixDAO;
	@Inject
	private FldController fldController;
	@Inject
    private WebUPProvider webupProvider;
	@Inject
	private FunBuilder funBuilder;

    /**
     * Falls back to a fixed table id until a matrix has been loaded.
     */
    public String getId() {
        if (getMatrix() != null) {
            return getMatrix().getKey();
        } else {
            return "searchDataTable";
        }
    }

    public boolean hasNext() {
        if (getMatrix() != null && getMatrix().getUIPopup() != null && getMatrix().getUIPopup().getNextButton() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs hasNext to be true, because the next button is read without a check. If the button has
     * no function, the next page is requested by adding PAG=YES to the matrix's own function.
     */
    public void handleNext() {
        TelbetixTreeNode node = getMatrix().getUIPopup().getNextButton();
        String nextFun = null;
        if (node.getFun() != null) {
            nextFun = node.getFun().toString();
        }
        if (StringUtils.isEmpty(nextFun)) {
            nextFun = AssigmentExecutor.addToParametro(getMatrix().getFun(), "PAG", "YES");
        }
        if (!StringUtils.isEmpty(nextFun)) {
            PaginatorRequestEvent<Matrix> event = new PaginatorRequestEvent<>();
            event.setComp(getMatrix());
            event.setTable(getMatrix().getData());
            event.setFun(nextFun);
            paginatorEvent.fire(event);
        }

    }

    public void onRowSelect() {
        // The dialog is hidden before the value is written back. The update-field event fires only
        // for a field target; a cell target is updated through the table controller and a
        // client-side script instead.
        RequestContext.getCurrentInstance().execute("PF('searchDlg').hide()");
        rowSelectPriv();
        if (getCell() == null) {
        	getUpdateField().fire(field);
        }
    }

    public void onMobileRowSelect() {
        rowSelectPriv();
        // Goes back to the main mobile page and restores the scroll position that setMobileField
        // saved.
        RequestContext.getCurrentInstance().execute("PrimeFaces.Mobile.navigate('#main',{transition:'none'});scrollToPosition(" +  webupProvider.isInApp() + ")");
    }

    /**
     * When the matrix names a row-object column, that column of the selected row supplies the
     * value; otherwise the first visible column does. For visible columns CODE, DESC the value
     * comes from CODE. Returns null when there is no visible column.
     */
    private String getSelectedValue() {
        String rowObject = matrix.getRowObject();
        if (rowObject != null && !rowObject.trim().isEmpty()) {
            return getTelbetixObjectFormatter().formatCell(matrix.getData().getColumnByName(rowObject), selectedRow, getWebup().getLocale());
        } else {
            List<Column> visibleColumns = matrix.getData().getVisibleColumns();
            if (visibleColumns.size() > 0) {
                return getTelbetixObjectFormatter().formatCell(visibleColumns.get(0), selectedRow, getWebup().getLocale());
            }
        }
        return null;
    }

    /**
     * The decode comes from the "ID_DE" column when a row-object column is named, otherwise from
     * the second visible column. In the CODE, DESC case it comes from DESC. Returns null when no
     * such column exists.
     */
    private String getSelectedDecode() {
        String rowObject = matrix.getRowObject();
        if (rowObject != null && !rowObject.trim().isEmpty()) {
            Column c = matrix.getData().getColumnByName("ID_DE");
            if (c != null) {
                return getTelbetixObjectFormatter().formatCell(c, selectedRow, getWebup().getLocale());
            }
        } else {
            List<Column> visibleColumns = matrix.getData().getVisibleColumns();
            if (visibleColumns.size() > 1) {
                return getTelbetixObjectFormatter().formatCell(visibleColumns.get(1), selectedRow, getWebup().getLocale());
            }
        }
        return null;
    }

    private void setSelectedValueInField() {
        String v;

        v = getSelectedValue();
        // A null value or decode leaves the field's current value or text as it was.
        if (v != null) {
            field.setValue(v);
        }
        v = getSelectedDecode();
        if (v != null) {
            field.getTelbetixObject().setTesto(v);
        }
    }

    private void setSelectedValueInCell() {
        String v;

        v = getSelectedValue();
        if (v != null) {
            // Updates the server-side table model first and then pushes the same value to the
            // browser cell. The value is escaped for a JavaScript string literal because it is
            // placed inside quotes in the script.
            TblControllerInterface.updateCellValue(controller, getUpdCompOnChoose(), field.getName(), KetchupUtils.rebase(rowIdStr, 0, 1), column.getCode(), v);
            RequestContext.getCurrentInstance().execute("setCellValue('" + tblComponentId + "', '" + rowIdStr  + "', '" + column.getCode() + "', '" + StringEscapeUtils.escapeJavaScript(v) + "');");
        }
    }
    /**
     * mapFields reads selectedRow, so it must run before the row is cleared. Fld components go
     * through the Fld controller; other components get the generic field event, marked with
     * isRowSelect so it can be told apart from a typed change.
     */
    private void rowSelectPriv() {
        if (getCell() != null) {
            setSelectedValueInCell();
        } else {
            setSelectedValueInField();
        }
        mapFields();
        selectedRow = null;
        if (getUpdCompOnChoose() instanceof Fld){
        	fldController.fieldEvent((Fld)getUpdCompOnChoose());
        } else {
        	Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("isRowSelect", true);
        	getInpExuUtil().fieldEvent(getUpdCompOnChoose(), field, extraParams);
        }
    }

    public void setFieldObj(TelbetixObject so) {
        // Used when an object is picked from the mobile list. Setting the object also clears any
        // validation message, and the event carries no isRowSelect flag.
        getInputField().setTelbetixObject(so);
        getInputField().setMessage(null);
        if (getUpdCompOnChoose() instanceof Fld){
        	fldController.fieldEvent((Fld)getUpdCompOnChoose());
        } else {
        	getInpExuUtil().fieldEvent(getUpdCompOnChoose(), field);
        }
        RequestContext.getCurrentInstance().execute("PrimeFaces.Mobile.navigate('#main',{transition:'none'});scrollToPosition(" + webupProvider.isInApp() + ")");
    }

    /**
     * The field's source Map attribute is compiled as an assignment list. Each assignment names a
     * form field and a column of the selected row, and the column cell's object code is copied
     * into that field. Fields missing from the form, or cells without an object, are skipped. The
     * form and a selected row must be present whenever a map is set.
     */
    private void mapFields() {
        String srcMap = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "Map");
        if (srcMap != null && !srcMap.trim().isEmpty()) {
            AssignmentList st = AssigmentExecutor.compile(srcMap);
            st.getAssignments().forEach(ass -> {
                String name = ass.getVariableName().getValue();
                String value = ass.getVariableValue().getValue();
                InputField f = form.getInputFieldByName(name);
                TelbetixObject so = (selectedRow.get(value) != null) ?
                        selectedRow.get(value).getTelbetixObject() : null;
                if (f != null && so != null) {
                    f.setValue(so.getCodice());
                    getUpdateField().fire(f);
                }
            });
        }

    }

    /**
     * Builds the function that feeds the results matrix. It first resolves the type and parameter
     * (tfk and pfk), then the object being searched, then picks a function, and finally fills in
     * placeholders, filters and the component ID.
     */
    private String retrieveSearchFun() {
        String searchFun = null;
        String tfk;
        String pfk;
        String srcExtPrefix = GraphComp.SRC.getXmlAttributeValue();
        // For a Fld component, the component's own function is used as pfk with tfk "FUN", so it
        // is taken unchanged further down.
        if (getUpdCompOnChoose().getComponentType().equals(ComponentType.FLD)) {
            pfk = getUpdCompOnChoose().getFun();
            tfk = "FUN";
        } else {
            if (getCell() != null) {
                // A cell whose component has the ACP Src flag set to yes takes the source Tfk/Pfk
                // attributes. Otherwise it uses the component's own tfk/pfk. When both are null,
                // the same check is repeated on the column.
                if ("yes".equalsIgnoreCase(getCell().getCellCmp().getExtAttributeByName(GraphComp.ACP.getXmlAttributeValue() + "Src"))) {
                    tfk = getCell().getCellCmp().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Tfk");
                    pfk = getCell().getCellCmp().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Pfk");
                } else {
                    tfk = getCell().getCellCmp().getTfk();
                    pfk = getCell().getCellCmp().getPfk();
                }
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
                // For a field, the source ext attributes win, and the field's own tfk/pfk fill in
                // whichever is null.
                tfk = getInputField().getExtAttributeByName(srcExtPrefix, "Tfk");
                pfk = getInputField().getExtAttributeByName(srcExtPrefix, "Pfk");
                if (pfk == null) {
                    pfk = getInputField().getPfk();
                }
                if (tfk == null) {
                    tfk = getInputField().getTfk();
                }                
            }
        }
        String classObject = null;
        TelbetixObject telbetixObject = null;
        // The object is looked up in this order: cell object, column object, then the field's
        // object (from JL when the field is flagged that way). Its class feeds the dynamic search.
        if (getCell() != null) {
            telbetixObject = getCell().getTelbetixObject();
        }
        if (telbetixObject == null && getColumn() != null) {
            telbetixObject = getColumn().getColumnObject();
        }
        if (telbetixObject == null) {
            if (field.isJLTelbetixObject()) {
                telbetixObject = field.getTelbetixObjectFromJL();
            } else {
                telbetixObject = field.getTelbetixObject();
            }
        }
        if (telbetixObject != null) {
            classObject = telbetixObject.getTelbetixClass().getClassObject();
        }
        // View-all on a dynamic search always uses the generic object search. Otherwise the
        // choices are, in order: the tfk/pfk function, the field's combo function unless it is
        // "*BLANK", the configured object search function, and last the generic object search when
        // the result is still null or blank.
        if (isViewAll() && isDynamicSearch()) {
            searchFun = FunHelper.SRC_OBJECTS_SEARCH.getFun();
        } else {
            if (tfk != null && pfk != null) {
            	if ("FUN".equals(tfk)) {
            		searchFun=pfk;
            	} else {
            		// If no object was found, the field's own object code is used, so the field's
            		// object must be set here.
            		searchFun = funBuilder.buildAsString(FunHelper.AUTOC_DYN_SEARCH, getUpdCompOnChoose().evaluateExpression(classObject), tfk, pfk, telbetixObject != null ? telbetixObject.getCodice() : field.getTelbetixObject().getCodice() );
            	}
            }
            if ((searchFun == null) && !"*BLANK".equals(field.getComboFun())) {
                searchFun = field.getComboFun();
            }
            if (searchFun == null) {
                searchFun = webUPConfig.getObjectSearchFun();
            }
            if (searchFun == null || searchFun.trim().isEmpty()) {
            	searchFun = FunHelper.SRC_OBJECTS_SEARCH.getFun();
            }
        }
        // Placeholders are filled in: [K1] with the uppercased search value, [P1] and [T1] with
        // the object's parameter and type, or empty. getSearchValue() must be non-null here. The
        // values are inserted literally; the search value's quotes and braces are quoted for the
        // MessageFormat below.
        searchFun = searchFun.replaceAll("\\[K1\\]", Matcher.quoteReplacement(getSearchValue().toUpperCase().replace("'", "''").replace("{", "'{'")));
        searchFun = searchFun.replaceAll("\\[P1\\]", Matcher.quoteReplacement(telbetixObject != null ? telbetixObject.getParametro() : ""));
        searchFun = searchFun.replaceAll("\\[T1\\]", Matcher.quoteReplacement(telbetixObject != null ? telbetixObject.getTipo() : ""));
        // Expressions are evaluated after the placeholders are filled, so they can see the
        // inserted values.
        searchFun = getUpdCompOnChoose().evaluateExpression(searchFun);
        // The {0} argument becomes "Search(1)" unless the field's SrcFlt attribute is exactly
        // "No", in which case it is empty.
        String filters = "No".equals(getInputField().getExtAttributeByName("SrcFlt")) ? "" : "Search(1)";
        // MessageFormat undoes the quoting done for [K1]: a search value a'b is inserted as A''B
        // and comes out here as A'B.
        searchFun = MessageFormat.format(searchFun, filters );
        return adjustFun(searchFun, getUpdCompOnChoose().getKey());
    }

    /**
     * Writes the component id into the function's setup under the key ID.
     */
    public static String adjustFun(String fun, String id) {
        return AssigmentExecutor.addToSetupSetup(fun, "ID", id);
    }

    public void setField(InputField field, BasicTelbetixUIComponent component, TelbetixForm form) {
        // A plain field search, with no table controller, cell, column or row.
        setField(null, null, field, null, null, null, component, form);
    }

    public void setField(TblControllerInterface controller, String tblComponentId, InputField field, Column column, String rowIdStr, Cell cell, BasicTelbetixUIComponent component, TelbetixForm form) {
        // Clears the previous dialog's state first. The cell is set before setFieldPriv because
        // the search value is taken from the cell object's code when a cell is present.
        reset();
        this.controller = controller;
        setTblComponentId(tblComponentId);
        setColumn(column);
        setRowIdStr(rowIdStr);
        setCell(cell);
        this.form = form;
        setFieldPriv(field, component);
        loadMatrix();
        String refreshId = "searchDialog";
        openSearchDlg(refreshId);

    }

    /**
     * Unlike setField, this does not reset, so table context left from an earlier search remains.
     * It also flags the Webup as having the search dialog open.
     */
    public void setFieldAndDialogOpened(InputField field, TelbetixUIComponent component, TelbetixForm form) {
        this.form = form;
        setFieldPriv(field, component);
        loadMatrix();
        getWebup().setSearchDialogOpened(true);
        String refreshId = "searchDialog";
        openSearchDlg(refreshId);
    }

    public void setMobileField(InputField field, TelbetixUIComponent component) {
        setFieldPriv(field, component);
        // In mobile mode the matrix is loaded only when the field's source mode is table;
        // otherwise results come from getRowsAsList.
        if (isRenderMobileDataTable()) {
            loadMatrix();
        }
        RequestContext.getCurrentInstance().execute("savePosition(" + webupProvider.isInApp() + ");PrimeFaces.Mobile.navigate('#search',{transition:'none'});");
    }

    /**
     * viewAll is not cleared, so the view-all choice carries over to the next search.
     */
    public void reset() {
        matrix = null;
        field = null;
        form = null;
        searchValue = null;
        selectedRow = null;
        updCompOnChoose = null;
        selectedRow = null;
        column = null;
        rowIdStr = null;
        cell = null;
        controller = null;
        tblComponentId = null;
    }

    private void setFieldPriv(InputField field, TelbetixUIComponent component) {
        this.field = field;
        setUpdCompOnChoose(component);
        // The search value comes from the cell object's code, then from the field value, and is
        // empty when there is neither.
        if (null != getCell()) {
            searchValue = getCell().getTelbetixObject().getCodice();
        } else if (null != field) {
            searchValue = field.getValue();
        } else {
            searchValue = "";
        }
    }

    /**
     * Keeps an existing matrix and only swaps its Webup and function, so reloads go into the same
     * object.
     */
    private void initMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.setWebup(getWebup());
        matrix.setFun(retrieveSearchFun());
    }

    /**
     * Does nothing unless the field and its object are set. The client data table tied to the
     * matrix key is reset after loading.
     */
    public void loadMatrix() {
        if (field != null && null != field.getTelbetixObject()) {
            initMatrix();
            matrixDAO.load(getMatrix(), getWebup());
            TargetIdsUpdater.resetDataTablePF(getMatrix().getKey());
        }
    }

    public Cell getCell() {
        return cell;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    private void openSearchDlg(String refreshId) {
        RequestContext.getCurrentInstance().update(refreshId);
        RequestContext.getCurrentInstance().execute("PF('searchDlg').show()");
    }

    public void setSelectedRow(Row selectedRow){
        this.selectedRow = selectedRow;
    }

    void setUpdCompOnChoose(TelbetixUIComponent updCompOnChoose) {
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

    TelbetixUIComponent getUpdCompOnChoose() {
        return updCompOnChoose;
    }

    InpExuUtil getInpExuUtil() {
        return inpExuUtil;
    }

    public TelbetixObjectFormatter getTelbetixObjectFormatter() {
        return telbetixObjectFormatter;
    }

    public Webup getWebup() {
        // Resolves the current Webup on every call instead of keeping a reference.
        return webup.get();
    }

    /**
     * True only for a field with a source graph component whose Mod attribute is "table" in any
     * letter case.
     */
    public boolean isRenderMobileDataTable() {
        if (getInputField() != null && GraphComp.SRC.equals(getInputField().getGraphComp())) {
            return "table".equalsIgnoreCase(getInputField().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "Mod"));
        }
        return false;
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

    /**
     * The switch is shown only for a dynamic search whose source ViewAll attribute is "Yes".
     */
    public boolean showViewAllSwitch() {
        return field != null && isDynamicSearch() && "Yes".equalsIgnoreCase(field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "ViewAll"));
    }
    
    /**
     * Rebuilds the function with the new viewAll setting and reloads. A matrix must already have
     * been loaded.
     */
    public void onViewAllChange() {
        matrix.setFun(retrieveSearchFun());
        matrixDAO.load(getMatrix(), getWebup());
    }

    /**
     * Checks only the field's own tfk and pfk, not the source ext attributes.
     */
    private boolean isDynamicSearch() {
        return field != null && field.getTfk() != null && field.getPfk() != null;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    public void setViewAll(boolean viewAll) {
        this.viewAll = viewAll;
    }

    public List<TelbetixObject> getRowsAsList() {
        if (getInputField() != null) {
            // The typed search value is copied into the field before the lookup, which changes the
            // field's value. Returns null when there is no field.
            getInputField().setValue(getSearchValue());
            return this.inpExuUtil.getTelbetixObjectsByField(getUpdCompOnChoose(), getInputField(), true);
        }
        return null;
    }


}
