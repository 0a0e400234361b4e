package com.telbetix.columns;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * The columns of the columns dialog: an object whose type is a column's code, as that code.
 */
@FacesConverter("columnCodeConverter")
public class ColumnCodeConverter implements Converter<TelbetixObject> {

	@Override
	public TelbetixObject getAsObject(FacesContext context, UIComponent component, String value) {
		// Null or empty input means no column is chosen. The code goes in first, and the other two
		// arguments are always the same.
		return value == null || value.isEmpty() ? null : new TelbetixObject(value, "", "1");
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, TelbetixObject value) {
		// Null becomes "", which getAsObject turns back into null.
		return value == null ? "" : value.getTipo();
	}
}
