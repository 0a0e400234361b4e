/*
 * Session-scoped translation service: configure builds a LanguagesConfig from the request locale's
 * language, or the JVM default outside a Faces request. The key-to-text map arrives later through
 * setValues, which UserFacade.initLanguagesVariables calls, and is also produced for injection as
 * @Translations. Every getString and getStringFormat overload ends in the four-argument
 * getTranslation. That method looks the key up, fills in arguments, falls back to the given
 * default and, in dev mode, marks the result.
 */
package com.telbetix.user;

import com.telbetix.language.TranslationItem;
import com.telbetix.service.Translations;
import com.telbetix.service.commons.LanguageService;
import com.telbetix.webup.config.LanguagesConfig;
import com.telbetix.webup.config.WebUPConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("lm")
@SessionScoped
public class LanguagesManager implements LanguageService {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(LanguagesManager.class);

    @Inject
    private SessionManager sessionManager;

    @Inject
    private WebUPConfig webUPConfig;

    private LanguagesConfig lanConfig;

    @PostConstruct
    public void configure() {
        Locale locale = Locale.getDefault();
        if (FacesContext.getCurrentInstance() != null) {
            HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
            locale = request.getLocale();
        }

        // An IOException is only printed, leaving lanConfig null for the rest of the session.
        try {
            this.lanConfig = new LanguagesConfig(locale.getLanguage(), this.webUPConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public LanguagesConfig getLanConfig() {
        return lanConfig;
    }

    public String getString(String value, String defaultValue) {
        return this.getString(value, defaultValue, true);
    }

    public String getString(String value, String defaultValue, boolean normalizePercentValues) {
        return getTranslation(value, defaultValue, normalizePercentValues, (Object[]) null);
    }

    public String getStringFormat(String value, String defaultValue, Object... args) {
        return this.getStringFormat(value, defaultValue, true, args);
    }

    public String getStringFormat(String value, String defaultValue, boolean normalizePercentValues, Object... args) {
        return getTranslation(value, defaultValue, normalizePercentValues, args);
    }

    public String getStringFormatWithListArgs(String value, String defaultValue, ArrayList<Object> args) {
        // The list becomes an array so it follows the varargs path with percent normalization on.
        return getTranslation(value, defaultValue, args.toArray(new Object[args.size()]));
    }

    public String getTranslation(String key, String value, Object... args) {
        return getTranslation(key, value, true, args);
    }

    public String getTranslation(String key, String value, boolean normalizePercentValues, Object... args) {
        // normalizePercentValues serve a dire se si vuole analizzare i singoli % per capire il loro
        // significato
        String defaultValue = normalizePercentValues ? value.replaceAll("(?<!%)%(?![%\\d])", "%%") : value;
        String ris;
        // Without a map the default is used directly and the error is logged on every call.
        if (values == null) {
            LOGGER.error("LanguagesManager: values non inizializzato.");
            ris = defaultValue;
        } else {
            ris = values.get(key);
        }
        if (ris != null && args != null && args.length > 0) {
            // Se ci sono args si cerca %X dove X=indice di args
            if (Pattern.compile("%\\d").matcher(ris).find()) {
                for (int i = 0; i < args.length; i++) {
                    ris = ris.replace("%" + i, "" + args[i]);
                }
            } else { // Se non ci sono %X chiama come parametri i valori
                ris = String.format(ris, args);
            }
        }
        // A missing key gets the default with the same substitution, but here String.format runs
        // even without arguments, so the %% added by normalization collapse back to %.
        if (ris == null) {
            ris = defaultValue;
            if (Pattern.compile("%\\d").matcher(ris).find()) {
                for (int i = 0; i < args.length; i++) {
                    ris = ris.replace("%" + i, "" + args[i]);
                }
            } else { // Se non ci sono %X chiama come parametri i valori
                ris = String.format(ris, args);
            }

            // In dev mode a used default is logged and prefixed, e.g. "(DEFAULT) Errore".
            if (this.sessionManager.isDevModeEnabled()) {
                LOGGER.error("LanguagesManager: usato default '" + defaultValue + "' per il valore '" + key + "'");
                ris = "(DEFAULT) " + ris;
            }
        }
        // In dev mode every result also shows its key, e.g. key "MSG.002" with text "Errore" gives
        // "* MSG.002-Errore", or "* MSG.002-(DEFAULT) Errore" when the default was used.
        if (this.sessionManager.isDevModeEnabled()) {
            ris = "* " + key + "-" + ris;
        }
        return ris;
    }

    /**
     * Null until setValues runs; getTranslation checks for that case.
     */
    private Map<String, String> values;

    @Produces
    @Translations
    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public String getTranslationForItem(TranslationItem translationItem) {
        // Uses the item's key and default with percent normalization on.
        return this.getString(translationItem.getTelbetixKey(), translationItem.getDefaultValue());
    }

}
