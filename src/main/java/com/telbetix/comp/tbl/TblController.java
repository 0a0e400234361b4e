/*
 * Acts as a single entry point that forwards every table event and query to one of two table
 * controller implementations. It chooses the implementation on each call from the configured table
 * protocol. Both implementations are injected up front. This class keeps no table state of its
 * own, so the chosen implementation determines all behavior and results.
 */
package com.telbetix.comp.tbl;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.ketchup.comp.table.KupTableCellInputEvent;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.IOException;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * A new instance is made for each request, so the injected implementations are resolved again for
 * every request.
 */
@RequestScoped
@Named
public class TblController extends ComponentController {

    /**
     * The protocol setting is read on every delegated call rather than cached, so consecutive
     * calls in one request follow whatever value the config returns at that moment.
     */
    @Inject
    private WebUPConfig webUpConfig;

    @Inject
    private TblControllerTelbetix tblControllerTelbetix;

    @Inject
    private TblControllerRedup tblControllerRedup;

    /**
     * Only the value "redup", in any letter case, selects the Redup implementation; null, empty or
     * any other value falls back to Telbetix.
     */
    private TblControllerInterface getTblController() {
        if ("redup".equalsIgnoreCase(webUpConfig.getTblProtocol())) {
            return tblControllerRedup;
        }
        // default
        return tblControllerTelbetix;
    }

    public Matrix loadMatrix(InputField inputField, TelbetixUIComponent comp) {
        return getTblController().loadMatrix(inputField, comp);
    }

    public void ketchupTableCellClick() {
        getTblController().ketchupTableCellClick();
    }

    public void ketchupTableCellIconClick() {
        getTblController().ketchupTableCellIconClick();
    }

    /**
     * An IOException from the chosen implementation is not handled here; it propagates to the
     * caller.
     */
    public void onTableCellInput(KupTableCellInputEvent event) throws IOException {
        getTblController().onTableCellInput(event);
    }

    public void onKupTableCellUpdate() {
        getTblController().onKupTableCellUpdate();
    }

    public void onKupTableRowRightClick() {
        getTblController().onKupTableRowRightClick();
    }

    public void onKupTableRowSelected() {
        getTblController().onKupTableRowSelected();
    }

    public void setInputFieldSelectedValue(InputField inputField, String inputPanelId, InputPanel inputPanel) {
        getTblController().setInputFieldSelectedValue(inputField, inputPanelId, inputPanel);
    }

    public String getTblGrpKey(InputField inputField) {
        return getTblController().getTblGrpKey(inputField);
    }

    public void resetSelectedRows(InputPanel inputPanel, String inputFieldId) {
        getTblController().resetSelectedRows(inputPanel, inputFieldId);
    }

    public void onKupTableRowDblClick() {
        getTblController().onKupTableRowDblClick();
    }

    /**
     * Returns whatever string the chosen implementation builds, unchanged.
     */
    public String getJSFocusedCell(Matrix comp) {
        return getTblController().getJSFocusedCell(comp);
    }
}
