/*
 * Keeps spotlight items by ID for the life of a view, so the converter can turn a submitted ID
 * back into the item it rendered.
 */
package com.telbetix.field.spl;

import it.zenviro.transformer.smeupobj.input.SpotlightItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.view.ViewScoped;

@ViewScoped
public class SpotlightItemCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, SpotlightItem> cache = new HashMap<>();

	public Map<String, SpotlightItem> getCache() {
		return cache;
	}

}
