package com.telbetix.webui.icons;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

/**
 * The CSS classes of the icons of objects, for the pages.
 */
@Named
@ApplicationScoped
public class IconController implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The CSS class of an icon named in canonical form; "" for none. */
	public static String getIconStyleClassFromCanonicalForm(String canonicalForm) {
		return IconUtil.getIconStyleClassFromCanonicalForm(canonicalForm);
	}

	/** The CSS class of the object's icon: its own icon, else the icon of its type and parameter. */
	public static String getIconStyleClass(TelbetixObject so) {
		// so must not be null.
		if (so.hasI()) {
			return getIconStyleClassFromCanonicalForm(so.getI());
		}
		// Example: type "AB" with an empty parameter gives the form "AB;".
		return getIconStyleClassFromCanonicalForm(so.getTipo() + ";" + so.getParametro());
	}
}
