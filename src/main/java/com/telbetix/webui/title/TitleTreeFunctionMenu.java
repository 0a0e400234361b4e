/*
 * View-scoped holder for the function-menu tree, so it survives between requests of the same view
 * for the click handlers.
 */
package com.telbetix.webui.title;

import it.zenviro.comp.tree.Tree;

import java.io.Serializable;

import javax.faces.view.ViewScoped;

@ViewScoped 
public class TitleTreeFunctionMenu implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Tree functionMenu;
	
	public Tree getFunctionMenu() {
		return functionMenu;
	}
	
	public void setFunctionMenu(Tree functionMenu) {
		this.functionMenu = functionMenu;
	}

}
