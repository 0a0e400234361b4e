package it.zenviro.comp.inputpanel;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class InputPanel extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public InputPanel(String key) {
		super(key);
	}

	/** What the terminal's comp ext prints of the form: the XML it was loaded from. */
	public String getExtendedDebug() {
		return getDebugInfo();
	}
}
