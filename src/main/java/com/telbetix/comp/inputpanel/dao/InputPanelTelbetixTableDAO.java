package com.telbetix.comp.inputpanel.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;

/**
 * Loads input panels from the forms their FUNs answer (a table with its services, commands and
 * layout: stubs/provider/README.md, "Form components") and sends their values to those services:
 * the FUN of the service with the command's object as object 1, the mode (DEL, INS) in P(Mode(..))
 * and the values as INPUT(NAME(value) ...).
 */
@Dependent
public class InputPanelTelbetixTableDAO extends AbstractComponentDAO<InputPanel> implements InputPanelDAO {

	private static final long serialVersionUID = 1L;

	/** The message of a submit refused because of fields in error. */
	static final String FIELDS_IN_ERROR = "Uno o piu' campi contengono degli errori.";

	@Override
	public void sendMessage(InputPanel p, TelbeTixMessage m) {
		showMessages(p, Collections.singletonList(m));
	}

	@Override
	public void callInit(InputPanel p) {
		TelbetixForm form = p.getTelbetixForm();
		// An empty InitFun empties the fields instead of asking the provider.
		if (!form.getInitFun().isEmpty()) {
			TelbetixTable data = getGateway().get(TelbetixTable.class, p.evaluateExpression(form.getInitFun()));
			p.setTelbetixDataStructure(data);
			answered(p, data);
		} else {
			form.getInputFieldList().forEach(f -> f.setValue(""));
		}
		// Insert mode is set in both cases, so the next send carries Mode(INS).
		p.getTelbetixForm().setInInsertMode(true);
	}

	@Override
	public InputPanelResponse check(InputPanel p, InputField changed) {
		String checkFun = p.getTelbetixForm().getCheckFun();
		// The changed field is not used: the values of all fields are sent.
		return checkFun.isEmpty() ? null : send(p, withValues(p.evaluateExpression(checkFun), p.getTelbetixForm(), null));
	}

	@Override
	public void exit(InputPanel p) {
		String exitFun = p.getTelbetixForm().getExitFun();
		if (!exitFun.isEmpty()) {
			send(p, withValues(p.evaluateExpression(exitFun), p.getTelbetixForm(), null));
		}
	}

	@Override
	public InputPanelResponse submit(InputPanel p, TelbetixObject so) {
		TelbetixForm form = p.getTelbetixForm();
		// Only shown fields block the submit; hidden fields in error do not.
		if (form.getVisibleInputFields().stream().anyMatch(InputField::isInError)) {
			sendMessage(p, new TelbeTixMessage(90, "E", FIELDS_IN_ERROR, ""));
			return null;
		}
		InputPanelResponse response = send(p, withValues(p.evaluateExpression(form.getUpdateFun()), form, so));
		// Delete mode is cleared after every send, whatever the answer; insert mode stays.
		form.setInDeleteMode(false);
		return response;
	}

	@Override
	public InputPanelResponse submitByFun(FUN fun, InputPanel p) {
		return send(p, withValues(fun.toString(), p.getTelbetixForm(), null));
	}

	/** Runs the FUN; its messages show for the panel. */
	private InputPanelResponse send(InputPanel p, FUN fun) {
		FBKData data = getGateway().get(FBKData.class, fun);
		showMessages(p, data.getMessages());
		return new InputPanelResponse(data, p);
	}

	/**
	 * The FUN of a service with the values of the form: the object (when given) as object 1, the
	 * mode in P(Mode(DEL|INS)), the values of all fields as INPUT(NAME(value) ...).
	 */
	static FUN withValues(String serviceFun, TelbetixForm form, TelbetixObject so) {
		FUN fun = new FUNParser().parse(serviceFun);
		if (so != null) {
			// The object replaces object 1, at index 0.
			fun.setTelbetixObjs(0, so);
		}
		// Delete wins when both modes are set; with neither, no Mode is added.
		String mode = form.isInDeleteMode() ? "DEL" : form.isInInsertMode() ? "INS" : null;
		if (mode != null) {
			// Parsed again because the mode is added to the FUN's text.
			fun = new FUNParser().parse(AssigmentExecutor.addToParametro(fun.toString(), "Mode", mode));
		}
		// Every field is sent, shown or not: A=1 and B=null give A(1) B().
		fun.setInput(form.getInputFieldList().stream().map(f -> f.getName() + "(" + (f.getValue() == null ? "" : f.getValue()) + ")")
				.collect(Collectors.joining(" ")));
		return fun;
	}

	@Override
	public void onMultipleConfigure(MultipleConfiguratorField f, boolean setupLazy) {
		InputPanel panel = confPanel(f.getField().getExtAttributeByName("CfmFun"), f.getFather());
		panel.setSetupLazy(setupLazy);
		f.setConfPanel(panel);
	}

	/**
	 * Loads the panel of the configurator (its field's CfgFun, else the FUN its object names: the object INP;X;Y of a
	 * section's SP(INP;X;Y) the form F(INP;X;Y)), its fields holding the values of the configurator's.
	 */
	public void onConfigure(ConfiguratorField f) {
		String cfgFun = f.getField().getExtAttributeByName("CfgFun");
		// CfgFun wins whenever it is present, even when empty.
		InputPanel panel = confPanel(cfgFun != null ? cfgFun : "F(" + f.getTelbetixObject().getCanonicalForm() + ")", f.getFather());
		Map<String, String> values;
		try {
			values = AssigmentExecutor.compileAsNameValueMap(f.getValue());
		} catch (SyntaxException e) {
			values = Collections.emptyMap();
		}
		values.forEach((name, value) -> {
			InputField field = panel.getTelbetixForm().getInputFieldByName(name);
			// Names with no matching field in the panel are skipped.
			if (field != null) {
				field.setValue(value);
			}
		});
		f.setConfPanel(panel);
	}

	/** A panel of the FUN, its variables those of the father's, loaded. */
	private InputPanel confPanel(String fun, InputPanel father) {
		InputPanel panel = new InputPanel(Scheda.newKey("INP"));
		panel.setFun(fun);
		panel.setParent(father);
		// A panel without a father is loaded with no webup.
		return load(panel, father == null ? null : father.getWebup());
	}
}
