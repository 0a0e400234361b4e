/*
 * Exports a UI component as a PDF. It builds a FUN command string that wraps the component's own
 * FUN, then runs that string through the dynamism manager against the same component.
 */
package com.telbetix.webup.controller;

import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.dyn.Dynamism;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.inject.Inject;

@Model
public class PdfExporterController {

    @Inject
    private Instance<DynamismManager> dynamismManager;

    @Inject
    private FunBuilder funBuilder;

    public void exportAsPdf(BasicTelbetixUIComponent comp) {
        String funCode = funBuilder.buildAsString(FunHelper.EXB_PDF , 
            new Object[] { "STR.SIM", comp.getFun() });
        getDynamismManager().execute(new Dynamism(comp).exec(funCode));
    }

    /**
     * Resolves the manager from the CDI Instance on each call, not once at injection time.
     */
    private DynamismManager getDynamismManager() {
        return dynamismManager.get();
    }
}
