/*
 * Session-scoped bridge that lets page scripts register JavaScript callback names, then calls them
 * through PrimeFaces with the view's title, translated strings or variable values. Callback names
 * read from requests pass through safeCallback, and every value passed in is escaped with escapeJs
 * before being joined into the script. The title and translation callbacks are stored at setup and
 * called again on each ViewUpdate event.
 */
package com.telbetix.comp.webup;

import com.telbetix.annotation.Current;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.user.LanguagesManager;

import it.zenviro.comp.gui.Webup;

import java.io.Serializable;
import java.util.Map;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@SessionScoped
@Named
public class CustomHeaderManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jsTitleCallback;

	private String jsTranslationCallback;

	@Inject
	private LanguagesManager languagesManager;

	@Inject
	@Current
	private Instance<Webup> webupInstance;

	public Instance<Webup> getWebupInstance() {
		return webupInstance;
	}

	public void setWebupInstance(Instance<Webup> webupInstance) {
		this.webupInstance = webupInstance;
	}

	public LanguagesManager getLanguagesManager() {
		return languagesManager;
	}

	public void setLanguagesManager(LanguagesManager languagesManager) {
		this.languagesManager = languagesManager;
	}

	public String getJsTitleCallback() {
		return jsTitleCallback;
	}

	public void setJsTitleCallback(String jsTitleCallBack) {
		this.jsTitleCallback = jsTitleCallBack;
	}

	public String getJsTranslationCallback() {
		return jsTranslationCallback;
	}

	public void setJsTranslationCallback(String jsTranslationCallBack) {
		this.jsTranslationCallback = jsTranslationCallBack;
	}

	public void getStringMessageFormJS() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String defaultValue = params.get("default");
		String code = params.get("code");
		String selector = params.get("selector");
		// A missing or invalid callback name ends the request without running any script. The call
		// sent is callback('selector', 'text'), where text is the translation for code, with
		// defaultValue as fallback.
		String callBack = safeCallback(params.get("callback"));
		if (callBack == null) {
			return;
		}
		RequestContext.getCurrentInstance().execute(callBack + "('" + escapeJs(selector) + "','"
				+ escapeJs(languagesManager.getString(code, defaultValue)) + "')");
	}

	public void getTitlesJS() {
		executeTitleFunction();
	}

	public void customerHeaderSetUP() {

		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

		// A missing or invalid name stores null, which turns off the matching call in
		// executeTitleFunction or executeTranslateFunction until setup runs again.
		setJsTitleCallback(safeCallback(params.get("titleCallback")));
		setJsTranslationCallback(safeCallback(params.get("translateCallback")));

		executeTitleFunction();
		executeTranslateFunction();
	}

	/**
	 * Runs for each fired ViewUpdate, so the header's title and translations are refreshed after
	 * view changes.
	 */
	public void onWebUPUpdate(@Observes @ViewUpdate Webup webup) {
		executeTitleFunction();
		executeTranslateFunction();
	}

	public void executeTitleFunction() {
		if (getJsTitleCallback() != null) {
			RequestContext.getCurrentInstance().execute(
					getJsTitleCallback() + "('" + escapeJs(getWebupInstance().get().getTitle()) + "')");
		}
	}

	public void executeTranslateFunction() {
		if (getJsTranslationCallback() != null) {
			RequestContext.getCurrentInstance().execute(getJsTranslationCallback() + "()");
		}
	}

	public void getVariableValue() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String variable = params.get("variable");
		String callBack = safeCallback(params.get("callback"));
		if (callBack == null) {
			return;
		}
		RequestContext.getCurrentInstance().execute(
				callBack + "('" + escapeJs(getWebupInstance().get().getVariableValue(variable)) + "')");

	}

	// Makes a value safe to place inside a single-quoted JavaScript string literal
	private static String escapeJs(Object value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; it's becomes it\'s. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
				.replace("\n", "\\n");
	}

	// Returns the name only if it is a plain (optionally dotted) JavaScript function name, else null
	private static String safeCallback(String name) {
		// Accepts names such as app.setTitle or _cb. Anything with parentheses, spaces or quotes,
		// such as alert(1), yields null.
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*") ? name : null;
	}

}
