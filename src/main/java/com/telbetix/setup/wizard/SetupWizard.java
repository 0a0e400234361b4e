package com.telbetix.setup.wizard;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;

import java.io.Serializable;

/**
 * The setup wizard open on a component: the component and the panel of its setup fields.
 */
public class SetupWizard implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so a wizard stays on one component for its whole life.
	 */
	private final BasicTelbetixUIComponent comp;

	/**
	 * Null until setInp is called.
	 */
	private InputPanel inp;

	/**
	 * Null until setCheckReport is called.
	 */
	private String checkReport;

	public SetupWizard(BasicTelbetixUIComponent comp) {
		this.comp = comp;
	}

	public BasicTelbetixUIComponent getComp() {
		return comp;
	}

	public InputPanel getInp() {
		return inp;
	}

	public void setInp(InputPanel inp) {
		this.inp = inp;
	}

	/** What the wizard found checking the setup against the fields it knows. */
	public String getCheckReport() {
		return checkReport;
	}

	public void setCheckReport(String checkReport) {
		this.checkReport = checkReport;
	}
}
