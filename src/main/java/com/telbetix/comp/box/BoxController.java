package com.telbetix.comp.box;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.util.BoxExbUtil;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.box.Box;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The controller of lists of boxes: a box chosen runs the click dynamisms with its row's
 * variables, a button in a box runs its FUN, a row action runs its FUN.
 */
@Named
@RequestScoped
public class BoxController extends ComponentController {

	private static final long serialVersionUID = 1L;

	@Inject
	private TelbetixServiceGateway gateway;

	@Inject
	private FunBuilder funBuilder;

	/** Selects the first box (SelFirst) or the box of SelectRow when the boxes load. */
	public void executeAutomaticDinamism(Box box) {
		List<Row> rows = box.getData() == null ? new ArrayList<>() : box.getData().getRows();
		// SelFirst wins over SelectRow. An index outside the rows, such as -1, selects nothing.
		int index = box.getSelFirst() ? 0 : box.getSelectRow();
		if (index >= 0 && index < rows.size()) {
			onRowSelected(box, rows.get(index));
		}
	}

	public void onRowSelected(Box box, Row row) {
		box.setSelectedRow(row);
		// Run in this order: click, then *ALL, then defaultevent.
		List<Dynamism> dyns = new ArrayList<>(box.getDynamisms("click"));
		dyns.addAll(box.getDynamisms("*ALL"));
		dyns.addAll(box.getDynamisms("defaultevent"));
		run(box, row, dyns);
	}

	/** A button of the box: its FUN and the BtnClick dynamisms run with the row's variables. */
	public void iconClickFromRow(Box box, Row row, TelbetixObject button) {
		String fun = BoxExbUtil.isOpenBracket(button.getCodice()) ? BoxExbUtil.getBtnExec(button) : Box.buttonFun(button);
		List<Dynamism> dyns = new ArrayList<>(box.getDynamisms("BtnClick"));
		// The button's FUN runs after the BtnClick dynamisms.
		dyns.add(new Dynamism(box).exec(fun));
		run(box, row, dyns);
	}

	/** The row's actions: those of its answer; when none, those of its object's popup. */
	public void prepareRowObjectMenu(Box box, Row row) {
		// Rows that already have actions keep them. A row whose popup gave none is asked again
		// next time.
		if (row.getAllRowObjects().isEmpty()) {
			Dynamism d = new Dynamism(box);
			MatExuUtil.addRowVariablesToDynamism(row, d, box.getData());
			Map<String, String> v = d.getImplicitVariables();
			// Only rows with a K1 variable are asked. The object is T1;P1;K1, so A, B and C give
			// "A;B;C", and a missing T1 or P1 reads as "null".
			if (v.containsKey("K1")) {
				String obj = v.get("T1") + ";" + v.get("P1") + ";" + v.get("K1");
				row.getAllRowObjects().addAll(gateway.get(TelbetixTreeNode.class, funBuilder.build(FunHelper.POPUP_INIT_FUN, obj)).getChildren());
			}
		}
	}

	public void rowActions(Box box, TelbetixTreeNode action, Row row) {
		List<Dynamism> dyns = new ArrayList<>();
		dyns.add(new Dynamism(box).exec(action.getUserObject().getExec()));
		run(box, row, dyns);
	}

	private void run(Box box, Row row, List<Dynamism> dyns) {
		dyns.forEach(d -> {
			// Each dynamism gets the row's variables just before it runs, in list order.
			MatExuUtil.addRowVariablesToDynamism(row, d, box.getData());
			getDynamismManager().execute(d);
		});
	}
}
