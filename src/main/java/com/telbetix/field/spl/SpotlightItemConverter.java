/*
 * Converts spotlight items to and from their ID, remembering each rendered item in the view's
 * cache.
 */
package com.telbetix.field.spl;

import it.zenviro.transformer.smeupobj.input.SpotlightItem;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.inject.Inject;
import javax.inject.Named;

@Named
public class SpotlightItemConverter implements Converter {

	@Inject
	private SpotlightItemCache cache;

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {

		if (value != null) {
			SpotlightItem item = cache.getCache().get(value);
			// An ID not in the cache becomes a new item built from that string.
			if (item == null) {
				item = new SpotlightItem(value);
			}
			return item;
		}
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {

		if (value != null) {
			SpotlightItem item = (SpotlightItem) value;
			// Rendering the same ID again replaces the cached item.
			cache.getCache().put(item.getId(), item);
			return item.getId();
		}
		return null;
	}

}
