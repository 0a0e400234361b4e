package com.telbetix.comp.box.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.box.Box;

import javax.enterprise.context.Dependent;

/**
 * The DAO of lists of boxes: loads them with the answers of their FUNs.
 */
@Dependent
public class BoxDAOTelbetix extends AbstractComponentDAO<Box> {

	/**
	 * Loading is wholly inherited from AbstractComponentDAO; this class only binds it to Box.
	 */
	private static final long serialVersionUID = 1L;
}
