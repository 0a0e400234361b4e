package com.telbetix.comp.json;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.webui.ComponentDestroyed;

import it.zenviro.comp.json.JSON;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;

import org.primefaces.context.RequestContext;

/**
 * Controller for JSON component
 *
 */
@Model
public class JsonController extends ComponentController{

	/**
	 * Crea la stringa delle opzioni del jsoneditor, nella quale vengono
	 * inseriti gli attributi relativi al JSON.
	 * 
	 * @param jso
	 *            JSON fase fetch
	 * @return stringa opzioni jsoneditor
	 */

	public String getOptions(JSON jso) {
		// The returned string is a JavaScript object literal for the jsoneditor, not strict JSON,
		// since keys are unquoted and strings use single quotes.
		return TelbetixJsonBuilder.buildOptions(jso);
	}

	/**
	 * Quando il componente viene distrutto, richiama il distruttore del
	 * jsoneditor associato, se presente lato client.
	 * 
	 * @param comp
	 *            json distrutto
	 */
	public void onDestroy(@Observes @ComponentDestroyed JSON comp) {
		RequestContext context = RequestContext.getCurrentInstance();
		// The client-side guard skips destroy when the widget variable is undefined, so destroying
		// a component whose editor never rendered does not raise a script error.
		context.execute("if(" + comp.getVarValue() + "){" + comp.getVarValue() + ".destroy();}");
	}
}
