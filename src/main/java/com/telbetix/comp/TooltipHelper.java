/*
 * Builds the JSON for an object's tooltip by running up to three backend requests and handing the
 * resulting tables to the tooltip JSON converter. getTooltip first looks for a custom fun in the
 * component's tip attribute. It then follows one of two paths: a single complete request when the
 * *TOOLTIP variable is "1" and no custom fun exists, or otherwise a first request followed by a
 * detail request. Each response goes through checkResponse, which turns error-bearing or empty
 * tables into null before conversion. The injected webup, gateway and session manager supply the
 * application context, the transport and the provider settings shared by every request.
 */
package com.telbetix.comp;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.ketchup.comp.tooltip.KupLoadAndDetail;
import com.telbetix.ketchup.comp.tooltip.TooltipToJson;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupTooltipConverter;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TooltipHelper {

    @Inject
    @Current
    private Webup webup;

    @Inject
    private TelbetixServiceGateway telbetixServiceGateway;

    @Inject
    private SessionManager sessionManager;

    @Inject
    private FunBuilder funBuilder;
    
    @Inject
	private TooltipToJson tolToJson;

    private static final Logger LOGGER = LoggerFactory.getLogger(TooltipHelper.class);

    /**
     * Returns null for a null object. Objects flagged as JL use their JL-specific canonical form
     * and all others use the standard one; the result fills the first placeholder of each tooltip
     * fun template.
     */
    private String getSoCanonicalForm(TelbetixObject so) {
        if (so == null) return null;
        if (so.isJLTelbetixObject()) {
            return so.getCanonicalFormFromJL();
        }
        return so.getCanonicalForm();
    }

    /**
     * When funStr is empty and the object has a type, a default fun is built from the LOAD_TOOLTIP
     * template with the canonical form and field name, but not under an OpenProvider, where funStr
     * stays empty and null is returned. The object must be non-null whenever funStr is empty,
     * because its type is read.
     */
    private TelbetixTable firstRequest(String funStr, TelbetixObject so, String rowId, String colId, String fieldName) throws IOException {
        if (StringUtils.isEmpty(funStr) && StringUtils.isNotBlank(so.getTipo())) {
            //first request is disabled if provider is OpenProvider
            if(!sessionManager.getProtocolSettings().getProtocolHandler().isOpenProvider())
                funStr = MessageFormat.format(FunHelper.LOAD_TOOLTIP.getFun(), getSoCanonicalForm(so), fieldName);
        }


        if (StringUtils.isNotEmpty(funStr)) {
            // FNAME is always added, even when it is empty; ROWID and COLID are added only when
            // they have a value.
            funStr = AssigmentExecutor.addToParametro(funStr, "FNAME", fieldName);
            if (StringUtils.isNotEmpty(rowId)) {
                funStr = AssigmentExecutor.addToParametro(funStr, "ROWID", rowId);
            }
            if (StringUtils.isNotEmpty(colId)) {
                funStr = AssigmentExecutor.addToParametro(funStr, "COLID", colId);
            }
            
            // CONAP is added only when absent, so a value already present in a custom fun's setup
            // is kept rather than replaced by the current application context.
            if (!AssigmentExecutor.setupSetupContains(funStr, "CONAP")) {
                funStr = AssigmentExecutor.addToSetupSetup(funStr, "CONAP", webup.getApplicationContext());
            }
            
            FUN fun = funBuilder.buildStrFun(funStr);
            return telbetixServiceGateway.get(TelbetixTable.class, fun);
        }
        
        return null;
    }

    /**
     * Detail request: the DETAIL_TOOLTIP template gets only the canonical form, with no field, row
     * or column parameters. It has no OpenProvider check and parses the string with FUNParser
     * directly instead of funBuilder. It returns null when the object has no type.
     */
    private TelbetixTable secondRequest(TelbetixObject so) throws IOException {
        if (StringUtils.isNotBlank(so.getTipo())) {
            String funToLaunch = FunHelper.DETAIL_TOOLTIP.getFun();
            funToLaunch = MessageFormat.format(funToLaunch, getSoCanonicalForm(so));

            if (!AssigmentExecutor.setupSetupContains(funToLaunch, "CONAP")) {
                funToLaunch = AssigmentExecutor.addToSetupSetup(funToLaunch, "CONAP", webup.getApplicationContext());
            }

            FUN fun = new FUNParser().parse(funToLaunch);
            return telbetixServiceGateway.get(TelbetixTable.class, fun);
        }

        return null;
    }

    /**
     * Same parameter handling as firstRequest, with three differences: the default comes from
     * ALL_TOOLTIP, it applies only when funStr is null (an empty string yields no request), and
     * the string is evaluated against the component before it is built.
     */
    private TelbetixTable completeRequest(TelbetixUIComponent comp, String funStr, TelbetixObject so, String rowId, String colId, String fieldName) throws IOException {
        if (funStr == null && StringUtils.isNotBlank(so.getTipo())) {
            //fun is disabled if provider is OpenProvider
            if(!sessionManager.getProtocolSettings().getProtocolHandler().isOpenProvider())
                funStr = MessageFormat.format(FunHelper.ALL_TOOLTIP.getFun(), getSoCanonicalForm(so), fieldName);
        }
        if (StringUtils.isNotEmpty(funStr)) {
            funStr = AssigmentExecutor.addToParametro(funStr, "FNAME", fieldName);
            if (StringUtils.isNotEmpty(rowId)) {
                funStr = AssigmentExecutor.addToParametro(funStr, "ROWID", rowId);
            }
            if (StringUtils.isNotEmpty(colId)) {
                funStr = AssigmentExecutor.addToParametro(funStr, "COLID", colId);
            }
            
            if (!AssigmentExecutor.setupSetupContains(funStr, "CONAP")) {
                funStr = AssigmentExecutor.addToSetupSetup(funStr, "CONAP", webup.getApplicationContext());
            }
            
            // Evaluation runs after FNAME, ROWID, COLID and CONAP are appended, so it acts on the
            // final string including those values.
            funStr = comp.evaluateExpression(funStr);
            
            FUN fun = funBuilder.buildStrFun(funStr);
            return telbetixServiceGateway.get(TelbetixTable.class, fun);
        }
        
        return null;
    }

    /**
     * Runs only the first request, with a null fun, no row or column and an empty field name, so
     * only the default LOAD_TOOLTIP path can produce data. It needs a current JSF request for the
     * context root.
     */
    public String getFirstPartTooltip(TelbetixObject so) throws IOException {
        String key = null;
        
        String f = null;

        KetchupOptions options = new KetchupOptions();
        options.setContextRoot(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath());

        TelbetixTable t1 = firstRequest(key, so, null, null, "");

        // A failed or empty response becomes null, so the converter gets null rather than a table
        // carrying an error.
        if(!checkResponse(t1)) {
            t1 = null;
        }

        f = tolToJson.getJsonData(t1, options, so, webup.getApplicationContext(), sessionManager.getWebUPConfig().isObjectNavigationEnabled());

        return f;
    }

    public String getTooltip(KupLoadAndDetail loadAndDetail) throws IOException {
        String f = null;
        TelbetixTable firstPart = null;
        TelbetixTable secondPart = null;
        TelbetixTable thirdPart = null;

        // The *TOOLTIP variable selects the mode: "1" means one complete request, and any other
        // value or null uses the first/detail pair.
        String type = webup.getVariableValue("*TOOLTIP");
        
        String funStr = getFunStr(loadAndDetail);

        KetchupOptions options = new KetchupOptions();
        options.setContextRoot(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath());
        
        final TelbetixObject so = loadAndDetail.getTelbetixObject();

        // For input panels, a date code is rewritten from its displayed pattern into the object's
        // own format before any fun uses it. The change listener is disabled around setCodice so
        // the rewrite is not handled as a user edit. The object keeps the new code afterwards.
        if (loadAndDetail.getComponent() instanceof InputPanel) {
            if (so.isDate()) {
                so.setDisableChangeListener(true);
                so.setCodice(getUnformattedDate(so, so.getCodice()));
                so.setDisableChangeListener(false);
            }
        }
        
        // funStr is always null on this path, so completeRequest falls back to the ALL_TOOLTIP
        // default, or returns null under an OpenProvider.
        if (null != type && type.equals("1") && null == funStr) {
            thirdPart = completeRequest(loadAndDetail.getComponent(), funStr, so, loadAndDetail.getRowId(), loadAndDetail.getColId(), loadAndDetail.getFieldName());

            if(!checkResponse(thirdPart)) {
                thirdPart = null;
            }

            f = tolToJson.getJsonData3(loadAndDetail.getKey(), loadAndDetail.isWebupMenuAcc(), thirdPart, options, so, webup.getApplicationContext());
        }
        else {
            // This branch covers a custom fun being present or *TOOLTIP not being "1"; with a
            // custom fun, that fun replaces the default LOAD_TOOLTIP.
            firstPart = firstRequest(funStr, so, loadAndDetail.getRowId(), loadAndDetail.getColId(), loadAndDetail.getFieldName());

            if(!checkResponse(firstPart)) {
                firstPart = null;
            }

            // the second request is done only without a custom fun and when the first part has rows
            if (null == funStr && null != firstPart && !firstPart.getRows().isEmpty()) {
                secondPart = secondRequest(so);

                if(!checkResponse(secondPart)) {
                    secondPart = null;
                }
            }
            
            // Either part may be null here, and the converter receives both along with the key and
            // the menu flag.
            f = tolToJson.getJsonData2(loadAndDetail.getKey(), loadAndDetail.isWebupMenuAcc(), firstPart, secondPart, options, so, webup.getApplicationContext());
        }

		return f;
	}

	/**
	 * Returns false for null, and false on the first message with ERROR gravity, which is logged
	 * at info level. Otherwise it returns true only when the table has rows or carries a UI popup;
	 * for example, zero rows and no popup gives false.
	 */
	private boolean checkResponse(TelbetixTable t) {
		if (t == null) return false;
		 
		if (t.getMessages() != null && !t.getMessages().isEmpty()) {
            List<TelbeTixMessage> msgs = t.getMessages();

            for (TelbeTixMessage m : msgs) {
                if (m.getGravity().equals(TelbeTixMessage.Gravity.ERROR)) {
                    LOGGER.info(m.getMessage().trim());
                    return false;
                }
            }
        }

        return !t.getRows().isEmpty() || KetchupTooltipConverter.hasUIPopup(t);
		
	}

	/**
	 * Returns the evaluated tip fun for the field, or null when no tip exists. Input panels read
	 * the tip from the named column of the field's matrix when a column id is given and a matrix
	 * exists; otherwise they read the field's own tip. Other data components read the tip of the
	 * column named by the field name, and components that are not data components always give
	 * null.
	 */
	private String getFunStr(KupLoadAndDetail loadAndDetail) {
		String funStr = null;
        
        TelbetixUIComponent comp = loadAndDetail.getComponent();
        switch (comp.getComponentType()) {
            case INP:
                InputPanel inp = (InputPanel) comp;
                InputField ifld = inp.getTelbetixForm().getInputFieldByName(loadAndDetail.getFieldName());
                if (null != ifld) {
	                String tip = null;
	                // When a column id is given but the field has no matrix, the else branch uses
	                // the field's own tip instead.
	                if (loadAndDetail.getColId() != null && inp.getTblMatrix(ifld) != null) {
	                	Column col = inp.getTblMatrix(ifld).getData().getColumnByName(loadAndDetail.getColId());
	                	if (col!= null) {
	                		tip = col.getTip();
	                	}
	                } else {
	                	tip = ifld.getTip();
	                }
	
	                if (StringUtils.isNotEmpty(tip)) {
	                    funStr = ((InputPanel)comp).buildAsString(funBuilder, comp.evaluateExpression(tip));
	                }
                }
                break;
            default:
            	if (comp instanceof TelbetixDataComponent) {
	                TelbetixDataComponent sComp = (TelbetixDataComponent)comp;
	                Column column = sComp.getData().getColumnByName(loadAndDetail.getFieldName());
	                if (column != null) {
	                    String tipAttr = column.getTip();
	                    if (StringUtils.isNotEmpty(tipAttr)) {
	                        funStr = ((TelbetixDataComponent)comp).buildAsString(funBuilder, comp.evaluateExpression(tipAttr));
	                    }
	                }
            	}
                break;
        }
        return funStr;
	}
	
	/**
	 * Parses the value with the locale's non-localized date pattern, then reformats it with the
	 * object's date format. It returns the value unchanged when the object has no format or when
	 * parsing fails; the failure is logged.
	 */
	private String getUnformattedDate(TelbetixObject so, String value) {

        String notLocalizedDatePattern = webup.getNotLocalizedDatePatternByLocale(so);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(notLocalizedDatePattern);
            Date date = sdf.parse(value);

            SimpleDateFormat telbetixSdf = Webup.getSimpleDateFormatFromTelbetixObject(so);
            if (telbetixSdf == null) {
                return value;
            }
            return telbetixSdf.format(date);
        } catch(ParseException e) {
            LOGGER.error("TooltipHelper.getUnformattedDate() Error parsing date: " + e.getMessage());
            return value;
        }
    }

}
