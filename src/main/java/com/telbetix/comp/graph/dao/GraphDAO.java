package com.telbetix.comp.graph.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.graph.Graph;

import javax.enterprise.context.Dependent;

/**
 * Loads a chart with the table its FUN answers.
 */
@Dependent
public class GraphDAO extends AbstractComponentDAO<Graph> {

	/**
	 * Loading is wholly inherited; charts override nothing.
	 */
	private static final long serialVersionUID = 1L;
}
