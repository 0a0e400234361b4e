/*
 * Prepares a user's session data from the init XML, which is read once from a TelbeTix
 * connection's metadata, cached and also produced as @XMLInit. initLanguagesVariables fills a
 * LanguagesManager's map from the XML's "Language" tag and runs its variable assignments into the
 * @LooVar context. initUserVariables runs the same assignments and stores the XML on the Webup.
 * initStyles loads the styles scheda for a Webup and adds fixed and basic styles. It then merges
 * the default setups of the scheda's first section into the Webup's setup map.
 */
package com.telbetix.user;

import com.telbetix.annotation.LooVar;
import com.telbetix.data.TelbeTixConnectionFactory;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.interpreter.assignments.InitVariablesAssigmentExecutor;
import com.telbetix.service.XMLInit;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.webui.css.WebupBasicStylesGenerator;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.SchedaDAO;
import it.zenviro.loocup.connector.reader.Setup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

public class UserFacade implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String LANGUAGE_TAG = "Language";

    @Inject
    @LooVar
    protected Instance<VariableContext> looVarContext;

    @Inject
    private TelbeTixConnectionFactory connectionFactory;

    @Inject
    private SchedaDAO schedaDAO;

    private String initXML;

    @Produces
    @XMLInit
    private String getInitXML() {
        // Null means not loaded yet, so the connection is opened only on the first call;
        // setInitXML can preset the value and skip it. If getMetaData returns null, the next call
        // reads again.
        if (null == initXML) {
            Connection c = null;
            try {
                c = connectionFactory.getConnection();
                initXML = c.getMetaData();
            } finally {
                // La connessione viene chiusa anche in caso di eccezione
                if (null != c) {
                    c.close();
                }
            }
        }
        return initXML;
    }

    SchedaDAO getSchedaDAO() {
        return schedaDAO;
    }

    public void initLanguagesVariables(LanguagesManager lm) {
        String initXML = getInitXML();
        // The LanguagesManager's map is replaced by the one read from the tag before the
        // assignments run.
        lm.setValues(InitVariablesAssigmentExecutor.readMapFromTag(initXML, LANGUAGE_TAG));
        InitVariablesAssigmentExecutor.executeAssigment(initXML, getLooVarContext());
    }

    public void initStyles(Webup webup) {
        SchedaDAO dao = getSchedaDAO();
        // The scheda is built for the styles-load function and loaded against this Webup before
        // its styles are taken over.
        Scheda j3setsdt = dao.buildComponent(FunHelper.STYLES_LOAD.getFun());
        dao.load(j3setsdt, webup);
        webup.setStyles(j3setsdt.getStyles());

        // INSERISCO I VALORI DI DEFAULT
        Map<String, String> styles = new HashMap<>();
        // The fixed styles *ERROR, *BOLD, *ITALIC and *UNDERLINE are put after the loaded ones, so
        // each replaces any loaded style of the same name; each gets its own map.
        styles.put("BackColor", "R255G000B000");
        styles.put("FontColor", "R255G255B255");
        webup.getStyles().put("*ERROR", styles);

        styles = new HashMap<>();
        styles.put("FontBold", "Yes");
        webup.getStyles().put("*BOLD", styles);

        styles = new HashMap<>();
        styles.put("FontItalic", "Yes");
        webup.getStyles().put("*ITALIC", styles);

        styles = new HashMap<>();
        styles.put("FontULine", "Yes");
        webup.getStyles().put("*UNDERLINE", styles);

        // Basic styles are added only after the fixed ones.
        WebupBasicStylesGenerator.addBasicStylesToWebup(webup);
        // AGGIUNGO I SETUP presenti nello stile default
        // RECUPERO IL SETUP DELLO STILE DI DEFAULT
        if (!j3setsdt.getSections().isEmpty() && !j3setsdt.getSections().get(0).getComponents().isEmpty()) {
            j3setsdt.getSections().get(0).getComponents().forEach(c -> {
                if (null != c.getSetup()) {
                    // A Setup is created the first time a component type's key is missing, so the
                    // copy below always has a target.
                    if (null == webup.getSetupMap().get(c.getComponentType().getSetupKey())) {
                        webup.getSetupMap().put(c.getComponentType().getSetupKey(), new Setup());
                    }
                    c.getSetup().getSetupKeys().forEach(sk -> {
                        // Each setup key of the component's Setup is copied into the Webup's Setup
                        // for that component type, so two components of one type write into the
                        // same Setup.
                        webup.getSetupMap().get(c.getComponentType().getSetupKey()).setAllSetupEntries(sk, c.getSetup().getAllSetupEntries(sk));
                    });
                }
            });
        }
    }

    public void initUserVariables(Webup webup) {
        String initXML = getInitXML();
        InitVariablesAssigmentExecutor.executeAssigment(initXML, getLooVarContext());
        webup.setInitXml(initXML);
    }

    void setSchedaDAO(SchedaDAO schedaDAO) {
        this.schedaDAO = schedaDAO;
    }

    public void setInitXML(String initXML) {
        this.initXML = initXML;
    }

    VariableContext getLooVarContext() {
        // The context is resolved through the Instance on each call rather than held.
        return looVarContext.get();
    }

}
