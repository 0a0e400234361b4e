package com.telbetix.webui.gcless;

import com.telbetix.webui.css.CSSStyleClassGenerator;
import com.telbetix.webui.gclass.GCellHelper;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;

public class GCellsUtils {

    /**
     * Returns two space-separated CSS classes: the fixed "-telbetix-cell-G" marker, then the class
     * that CSSStyleClassGenerator derives from the style name of the object's code.
     */
    public static String getCellClass(TelbetixObject so, TelbetixUIComponent comp) {
        String style = GCellHelper.getGCellStyleName(so.getCodice());
        StringBuilder sb = new StringBuilder();

        sb.append("-telbetix-cell-G").append(" ");
        sb.append(CSSStyleClassGenerator.getSecureCellGClass(style, comp));

        return sb.toString();
    }

}
