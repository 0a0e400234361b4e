/*
 * JSF converter for the title bar's object: text becomes a TelbetixObject built from it, and an
 * object goes back to its canonical form.
 */
package com.telbetix.webui.title;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/** The object chosen in the title bar, as its canonical form "T;P;K". */
@FacesConverter("titleObjectConverter")
public class TitleObjectConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// Null or empty text means no object chosen.
		return value == null || value.isEmpty() ? null : new TelbetixObject(value);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// Any other value, null included, renders as "".
		return value instanceof TelbetixObject ? ((TelbetixObject) value).getCanonicalForm() : "";
	}
}
