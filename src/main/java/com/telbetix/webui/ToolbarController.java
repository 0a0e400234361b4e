package com.telbetix.webui;

import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * The buttons of a component's toolbar.
 */
@Named
@RequestScoped
public class ToolbarController implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The function can be changed when the component's FUN names its object 1, whose functions are offered. */
	public boolean showChangeFunBtn(TelbetixUIComponent comp) {
		// Other kinds of component never show the button.
		if (!(comp instanceof BasicTelbetixUIComponent)) {
			return false;
		}
		// Index 0 is object 1 of the FUN; with no object 1 the button stays hidden.
		return new FUNParser().parse(comp.getFun()).getTelbetixObjs(0) != null;
	}
}
