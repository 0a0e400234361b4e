/*
 * Backs an output panel view. It formats the panel's objects, works out the grid column count and
 * the matching list of column classes, turns a style expression into CSS, and fires the panel's
 * dynamisms for clicks, icon buttons and form changes. The column count comes from a node layout
 * when one is given, otherwise from the session's mobile flag and the panel's cols setting. The
 * three event handlers share one pattern: gather the dynamisms registered under several event
 * names, load implicit variables into each, then pass it to the dynamism manager in list order.
 */
package com.telbetix.comp.outputpanel;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.interpreter.RowVariableContext;
import com.telbetix.user.SessionManager;
import com.telbetix.util.BoxExbUtil;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.css.TelbeTixStyleToCSS;

import it.zenviro.comp.box.Box;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.webapp.telbetix.model.TelbetixObjectFormatter;

import java.util.List;
import java.util.Locale;

import javax.enterprise.inject.Model;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

@Model
public class OutputPanelController extends ComponentController {

	/**
	 * Multiplier for the panel's cols value, and the count used on mobile, when no cols are set,
	 * or when a layout gives no positive count.
	 */
	private static final int	DEFAULT_COLUMN	= 2;
	private static final String	DEFAULT_CLASSES	= "labelColumn,valueColumn";

	@Inject
	private TelbetixObjectFormatter	formatter;

	@Inject
	private SessionManager			sessionManager;

	@Inject
	private InpExuUtil				inpExuUtil;

	@Inject
	private TelbeTixStyleToCSS telbeTixStyleToCSS;

	/**
	 * Formatta un oggetto telbetix di un OutputPanel
	 *
	 * @param op
	 * @param so
	 * @param locale
	 * @return
	 */
	public String format(OutputPanel op, TelbetixObject so, final Locale locale) {
		// With decode "Both" (any case) and a description present, code and text are joined, e.g.
		// code "A01" and text "Rossi" give "A01 - Rossi"; a null object or null text falls through
		// to the shared formatter.
		if ("Both".equalsIgnoreCase(op.getDecode())) {
			if (null != so && so.getTesto() != null) { return so.getCodice() + " - " + so.getTesto(); }
		}

		return formatter.format(so, locale);
	}

	public int getColumns(final OutputPanel op) {
		// On desktop with cols "3" this returns 2 * 3 = 6; Integer.parseInt throws
		// NumberFormatException if cols is not an integer.
		if (!getSessionManager().isMobile() && op.hasCols()) { return DEFAULT_COLUMN * Integer.parseInt(op.getCols()); }
		return DEFAULT_COLUMN;
	}

	public String getColumnsClasses(final OutputPanel op, NodeLayout<InputFieldGroup> nodeLayout) {
		String cc = "";
		int i = 0;
		final int columns;
		// A given layout takes priority over the panel settings, and a non-positive layout count
		// falls back to the default of 2.
		if (nodeLayout != null) {
			if (nodeLayout.getColumns() > 0) {
				columns = nodeLayout.getColumns();
			} else {
				columns = DEFAULT_COLUMN;
			}
		} else {
			columns = getColumns(op);
		}

		// Appends the label/value class pair once per column, comma separated, e.g. 2 columns give
		// "labelColumn,valueColumn,labelColumn,valueColumn"; a count of 0 gives "".
		while (i < columns) {
			if (!cc.isEmpty()) {
				cc += ",";
			}
			cc += DEFAULT_CLASSES;
			i++;
		}
		return cc;
	}

	/**
	 * @return the sessionManager
	 */
	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void onClick(final OutputPanel op) {
		// Click dynamisms run first, then "*ALL", then "defaultevent", each seeded with the
		// panel's first row.
		final List<Dynamism> dyns = op.getDynamisms("click");
		dyns.addAll(op.getDynamisms("*ALL"));
		dyns.addAll(op.getDynamisms("defaultevent"));
		dyns.forEach(d -> {
			d.implicitVariables(op.getFirstRow());
			getDynamismManager().execute(d);
		});
	}

	public void iconClick(final OutputPanel out, final TelbetixObject so) {
		if (!so.getCodice().isEmpty() && so.isButton()) {
			final String fun;
			// A code in bracket form supplies the function through its "E" variable; any other
			// code gets its function from the button object.
			if (BoxExbUtil.isOpenBracket(so.getCodice())) {
				fun = BoxExbUtil.getVariableValue(so.getCodice(), "E");
			} else {
				fun = Box.buttonFun(so);
			}
			final Dynamism dynamism = new Dynamism(out);
			dynamism.exec(fun);
			final List<Dynamism> dyns = out.getDynamisms("BtnClick");
			// The dynamism built from the button's function runs after every registered "BtnClick"
			// dynamism.
			dyns.add(dynamism);
			dyns.forEach(d -> {
				d.implicitVariables(so);
				// Each form field's name is bound to its value, with null values stored as "".
				out.getForm().getInputFieldList().forEach(f -> d.getImplicitVariables().put(f.getName(), null == f.getValue() ? "" : f.getValue()));
				getDynamismManager().execute(d);
			});
		}
	}

	public void executeAutomaticDinamism(OutputPanel o) {
		final TelbetixForm sf = o.getForm();
		final List<Dynamism> dyns = o.getDynamisms("changeRow");
		dyns.addAll(o.getDynamisms("change"));
		dyns.addAll(o.getDynamisms("*ALL"));
		dyns.forEach(d -> {
			// Clearing first leaves only the current form field values as implicit variables, with
			// nulls stored as "".
			d.getImplicitVariables().clear();
			sf.getInputFieldList().forEach(f -> d.getImplicitVariables().put(f.getName(), null == f.getValue() ? "" : f.getValue()));
			getDynamismManager().execute(d);
		});
	}

	public String getMultiConfigText(InputField inputField) {
		return inpExuUtil.getMultiConfigText(inputField);
	}

	public String getStyCSS(OutputPanel outPan, String sty) {
		// Needs a non-empty expression and at least one data row; otherwise the result is "".
		if(!StringUtils.isEmpty(sty) && outPan.getData() != null && outPan.getData().getRowCount() > 0) {
			RowVariableContext rc = new RowVariableContext();
			rc.setParentVariableContext(outPan);
			Row row = outPan.getData().getRows().get(0);
			rc.putAllObjects(row.toTelbetixObjectMap());
			// The expression is evaluated against the first row's objects, with the panel as
			// parent context, and the resulting class is mapped to CSS through the panel's styles
			// container.
			return telbeTixStyleToCSS.fromClassToCSSFromStylesContainer(rc.evaluateExpression(sty), outPan.getStylesContainer());
		}
		return "";
	}
}
