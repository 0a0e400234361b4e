package it.zenviro.comp.codeeditor;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

/**
 * A code editor: the text of its answer, shown as code.
 */
public class CodeEditor extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public CodeEditor(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}

	/** The text of the answer; "" when none. */
	public String getText() {
		TelbetixHtm htm = (TelbetixHtm) getTelbetixDataStructure();
		// With no answer, or an answer without text, the editor shows empty text rather than null.
		return htm == null || htm.getData() == null ? "" : htm.getData();
	}
}
