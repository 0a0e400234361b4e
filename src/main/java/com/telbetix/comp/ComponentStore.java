package com.telbetix.comp;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;

/**
 * This class is used for storing data between two or more HTTP requests.
 *
 */
@SessionScoped
public class ComponentStore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one table per session; each save replaces the previous one.
	 */
	private TelbetixTable telbetixTableCache;

	public TelbetixTable getTelbetixTableCache() {
		return telbetixTableCache;
	}

	public void setTelbetixTableCache(TelbetixTable telbetixTableCache) {
		this.telbetixTableCache = telbetixTableCache;
	}
}
