package com.telbetix.comp;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * This class is used for saving in the user session TelbetixTables that need
 * to be persisted for a longer timeframe.
 *
 */
@RequestScoped
@Named
public class ComponentStoreService implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private ComponentStore componentStore;

	/**
	 * Passing null clears the stored table.
	 */
	public void save(TelbetixTable table) {
		this.componentStore.setTelbetixTableCache(table);
	}

}
