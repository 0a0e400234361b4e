/*
 * Declares the table operations that both protocol implementations provide, plus a static helper
 * for updating a single cell. Most methods are plain event handlers with no arguments, so each
 * implementation must find the current request's data by itself.
 */
package com.telbetix.comp.tbl;

import com.telbetix.ketchup.comp.table.KupTableCellInputEvent;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.IOException;

/**
 * Contract shared by the Telbetix and Redup table controllers; TblController forwards each call here,
 * so a method added here must also be exposed there.
 */
public interface TblControllerInterface {

    Matrix loadMatrix(InputField inputField, TelbetixUIComponent comp);

    void ketchupTableCellClick();

    void ketchupTableCellIconClick();

    /**
     * TblController does not forward this method; callers reach it directly on an implementation
     * or through the static helper below.
     */
    public void updateCellValue(TelbetixUIComponent component, String key, String column, String cell, String value);

    /**
     * Passes the arguments straight to the instance method: rowId becomes key, colId becomes
     * column and cellId becomes cell. A null controller argument throws NullPointerException.
     */
    static void updateCellValue(TblControllerInterface tblControllerInterface, final TelbetixUIComponent component, final String rowId, final String colId, final String cellId, final String val) {
        tblControllerInterface.updateCellValue(component, rowId, colId, cellId, val);
    }
    public void onTableCellInput(KupTableCellInputEvent event) throws IOException;

    public void onKupTableCellUpdate();

    public void onKupTableRowRightClick();

    public void onKupTableRowSelected();

    public void setInputFieldSelectedValue(InputField inputField, String inputPanelId, InputPanel inputPanel);

    public String getTblGrpKey(InputField inputField);

    public void resetSelectedRows(InputPanel inputPanel, String inputFieldId);

    public void onKupTableRowDblClick();

    public String getJSFocusedCell(Matrix comp);
}
