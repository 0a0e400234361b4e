/*
 * Picks the CSS theme file for the page. A valid request parameter named theme comes first, then a
 * valid *THEME variable, then the theme set in the configuration. A name is valid when the name
 * plus Theme.css matches a value in the configuration controller's theme list.
 */
package com.telbetix.webui;

import com.telbetix.annotation.LooVar;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.config.WebUPConfigController;
import com.telbetix.webup.config.theme.Theme;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

@Model
public class ThemeController {

  private static final String THEME_VARNAME = "*THEME";
  private static final String THEME_FILE_SUFFIX = "Theme.css";

  @Inject @LooVar protected Instance<VariableContext> looVarContext;

  @Inject private WebUPConfig config;

  @Inject WebUPConfigController configController;

  private String getParameterTheme() {
    HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    String theme = req.getParameter("theme");
    if (theme == null) {
      return "";
    }
    theme = theme.trim();
    // A blank or unlisted theme gives an empty string, which callers treat as no theme.
    return !theme.isEmpty() && isValidTheme(theme + THEME_FILE_SUFFIX) ? theme : "";
  }

  public boolean isCustomTheme() {
    return Theme.isCustomTheme(getTheme());
  }

  /**
   * Returns the bare name without the Theme.css suffix: the parameter dark gives dark, and so do
   * the variable dark and the configured darkTheme.css.
   */
  public String getThemeKetchupName() {
    String theme = getParameterTheme();
    if (!theme.isEmpty())
      return theme;
    theme = getVariableTheme();
    if (theme.isEmpty())
      theme = config.getConfig().getErpB2b().getTheme();
    return theme.replace(THEME_FILE_SUFFIX, "");
  }

  /**
   * Return css file to be used
   */
  public String getTheme() {
    String theme = getParameterTheme();
    if (!theme.isEmpty())
      return theme + THEME_FILE_SUFFIX;
    // The variable result already carries the suffix, so it is returned as it is, and the
    // configured theme is returned unchanged.
    if (!getVariableTheme().isEmpty())
      return getVariableTheme();
    return config.getConfig().getErpB2b().getTheme();
  }

  public boolean isValidTheme(String themeFile) {
    return configController.getThemes().stream().anyMatch(item -> item.getValue().equals(themeFile));
  }

  private String getVariableTheme() {
    VariableContext variableContext = looVarContext.get();
    String varTheme = variableContext.getVariables().get(THEME_VARNAME);
    // The check uses the trimmed value, but the returned value is the untrimmed one with the
    // suffix added.
    if (varTheme != null && isValidTheme(varTheme.trim() + THEME_FILE_SUFFIX)) {
      return varTheme + THEME_FILE_SUFFIX;
    }
    return "";
  }
}
