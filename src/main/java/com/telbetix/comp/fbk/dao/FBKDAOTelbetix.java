package com.telbetix.comp.fbk.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.fbk.FBK;

import javax.enterprise.context.Dependent;

/**
 * Loads feedbacks: their FUN's answer is messages, which show.
 */
@Dependent
public class FBKDAOTelbetix extends AbstractComponentDAO<FBK> {

	/**
	 * Loading is wholly inherited; feedbacks override nothing.
	 */
	private static final long serialVersionUID = 1L;
}
