package com.telbetix.comp.inputpanel.dao;

import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelResponse;

/**
 * Loads input panels and sends their values to the services of their forms.
 */
public interface InputPanelDAO extends ComponentDAO<InputPanel> {

	/** Shows the message for the panel. */
	void sendMessage(InputPanel p, TelbeTixMessage m);

	/** Starts a new record: the form of the form's InitFun (else the fields emptied), in insert mode. */
	void callInit(InputPanel p);

	/** Sends the values to the form's CheckFun; null when it has none. */
	InputPanelResponse check(InputPanel p, InputField changed);

	/** Sends the values to the form's ExitFun, when it has one: the user leaves the panel. */
	void exit(InputPanel p);

	/**
	 * Sends the values to the form's UpdateFun, with the command's object; sends nothing and
	 * answers null while a shown field is in error.
	 */
	InputPanelResponse submit(InputPanel p, TelbetixObject so);

	/** Sends the values with the FUN (a command's, confirmed by the user). */
	InputPanelResponse submitByFun(FUN fun, InputPanel p);

	/** Loads the panel of the multiple configurator (its field's CfmFun) and reads its rows. */
	void onMultipleConfigure(MultipleConfiguratorField f, boolean setupLazy);
}
