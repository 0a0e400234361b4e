package com.telbetix.comp.matrix;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.matrix.dao.MatrixDAOTelbetix;
import com.telbetix.gui.PaginatorRequestEvent;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.matrix.Matrix;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Observes;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The controller of tables: a row chosen runs the table's click dynamisms with the row's
 * variables, a row action runs its FUN, and the state the page sends is kept in the setup.
 */
@Named
@RequestScoped
public class MatrixController extends ComponentController {

	private static final long serialVersionUID = 1L;

	@Inject
	private MatrixDAOTelbetix matrixDAO;

	@Inject
	private TelbetixServiceGateway gateway;

	/** Selects the first row (SelFirst) or the row of SelectRow when the table loads. */
	public void executeAutomaticDinamism(Matrix m) {
		List<Row> rows = m.getRows();
		// SelFirst wins over SelectRow; an index out of range, such as -1 or the row count,
		// selects nothing.
		int index = m.getSelFirst() ? 0 : m.getSelectRow();
		if (index >= 0 && index < rows.size()) {
			onRowSelect(m, rows.get(index));
		}
	}

	/** The row chosen: it becomes the selection (kept by its id) and the click dynamisms run. */
	public void onRowSelect(Matrix m, Row row) {
		// A single row is selected: earlier rows are dropped.
		m.getSelectedRows().clear();
		m.getSelectedRows().add(row);
		KupMatrixPersister.persistSelectedRow(m, matrixDAO, row.getRowId());
		// They run in this order: click, then *ALL, then defaultevent.
		List<Dynamism> dyns = new ArrayList<>(m.getDynamisms("click"));
		dyns.addAll(m.getDynamisms("*ALL"));
		dyns.addAll(m.getDynamisms("defaultevent"));
		dyns.forEach(d -> {
			// Each dynamism gets the row's variables right before it runs.
			MatExuUtil.addRowVariablesToDynamism(row, d, m.getData());
			getDynamismManager().execute(d);
		});
	}

	/** Runs the action chosen on the row, with the row's variables. */
	public void rowAction(Matrix m, Row row, TelbetixTreeNode action) {
		Dynamism d = new Dynamism(m).exec(action.getUserObject().getExec());
		MatExuUtil.addRowVariablesToDynamism(row, d, m.getData());
		getDynamismManager().execute(d);
	}

	/** The next page of a table: the rows the request's FUN gives are added to those shown; its own popup (and Next, if any) replaces the table's. */
	public void onPaginatorRequest(@Observes PaginatorRequestEvent<Matrix> event) {
		TelbetixTable next = gateway.get(TelbetixTable.class, event.getFun());
		// The new rows are appended; the rows already shown stay.
		next.getRows().forEach(event.getTable()::addRow);
		// The buttons are read from the new page's debug info.
		event.getComp().readButtons(next.getDebugInfo());
	}

	/** Keeps the state sent by the page (request parameters key and state, JSON) in the table's setup. */
	public void onKupMatPersistState() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		String state = parameters.get("state");
		// A request missing either parameter is ignored.
		if (key == null || state == null) {
			return;
		}
		Matrix m = (Matrix) getComponentManager().getIdentifiableComponentByKey(key);
		// A key that names no component is ignored.
		if (m == null) {
			return;
		}
		// The event is logged before the state is kept.
		KetchupUtils.addKupEventLog(m, parameters);
		KupMatrixPersister.persist(state, m, matrixDAO);
	}
}
