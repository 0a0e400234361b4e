package com.telbetix.comp.matrix.dao;

import com.telbetix.comp.api.AbstractComponentDAO;

import it.zenviro.comp.matrix.Matrix;

/**
 * Loads tables (EXB) with the answers of their FUNs; the bean is {@link MatrixDAOTelbetix}.
 */
public abstract class MatrixDAO extends AbstractComponentDAO<Matrix> {

	/**
	 * Abstract, so MatrixDAOTelbetix is the class that gets injected.
	 */
	private static final long serialVersionUID = 1L;
}
