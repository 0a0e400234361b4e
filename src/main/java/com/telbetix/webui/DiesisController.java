package com.telbetix.webui;

import it.zenviro.comp.gui.Diesis;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

/** The change of object ("#") being prepared on the page. */
@Named
@ViewScoped
public class DiesisController implements Serializable {

	/**
	 * Only this view's instance holds the change, so it lasts across the page's ajax requests
	 * until it is set again or set to null.
	 */
	private static final long serialVersionUID = 1L;

	private Diesis diesis;

	/** null when none is being prepared. */
	public Diesis getDiesis() {
		return diesis;
	}

	public void setDiesis(Diesis diesis) {
		this.diesis = diesis;
	}

	/** The object of the change being prepared; null when none is. */
	public TelbetixObject getTelbetixObject() {
		// Null-safe, so a page can read the object while no change is being prepared.
		return diesis == null ? null : diesis.getObject();
	}
}
