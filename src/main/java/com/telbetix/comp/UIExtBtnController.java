/*
 * Request-scoped bean named uiextbtn that supplies render, title, CSS class and click handling for
 * a component's command-bar buttons. A click reads the exec string from the clicked tree node's
 * object and runs it as a dynamism bound to the component, through the dynamism manager.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.webui.css.CSSStyleClassGenerator;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.button.Button;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Bean that tries to manage render, title and onclick event for UIExtBtn component
 *
 */
@Named("uiextbtn")
@RequestScoped
public class UIExtBtnController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	protected DynamismManager dynamismManager;

	/**
	 * render the ui component
	 *
	 * @param comp
	 * @return
	 */
	public static Boolean getRendered(final BasicTelbetixUIComponent comp) {
		// Renders only when the command bar is enabled and the row object is non-empty.
		return comp.getShowCmdBar() && !comp.getRowObject().isEmpty();
	}

	public static String getTitle(final Button btn) {
		return btn.getDesc();
	}

	/**
	 * Buttons without a TPK get no class; the others get a class generated from the button name.
	 */
	public String getCssClassName(Button button) {
		if (button.hasTPK() == false) {
			return "";
		}
		return CSSStyleClassGenerator.getSecureTelbetixStyleClass(button.getName(), "");
	}

	public boolean isWebIcon(Button button) {
		if (button.hasTPK()) {
			return true;
		}
		return false;
	}

	/**
	 * The node's user object must be non-null, and its exec string becomes the fun of a new
	 * dynamism on the component.
	 */
	public void manageClick(BasicTelbetixUIComponent comp, TelbetixTreeNode node) {
		TelbetixObject telbetixObject = node.getUserObject();

		String fun = telbetixObject.getExec();
		Dynamism d = new Dynamism(comp).exec(fun);
		getDynamismManager().execute(d);
	}
}
