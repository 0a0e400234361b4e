package com.telbetix.comp.matrix.dao;

import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.Setup;

import javax.enterprise.context.Dependent;

/**
 * The DAO of tables: loads them from the provider, and applies a setup either by loading again or,
 * for a change of the page's state (columns, sort, filters), on the data it already holds.
 */
@Dependent
public class MatrixDAOTelbetix extends MatrixDAO {

	private static final long serialVersionUID = 1L;

	/** Applies the setup; with keepData, a table that holds data is not loaded again. */
	public void applySetup(Matrix m, Setup setup, boolean keepData) {
		// A table with no data yet gets the full setup, even when keepData is asked.
		if (keepData && m.getData() != null) {
			m.setSetup(setup);
			// The columns are applied again to the rows it holds, without loading again.
			m.applyColumns();
		} else {
			applySetup(m, setup);
		}
	}
}
