package com.telbetix.comp.tree.dao;

import javax.enterprise.context.Dependent;

/**
 * The DAO of the trees, asking the provider server through the gateway.
 */
@Dependent
public class TreeDAOTelbetix extends TreeDAO {

	/**
	 * No members of its own; all the behaviour is in TreeDAO.
	 */
	private static final long serialVersionUID = 1L;
}
