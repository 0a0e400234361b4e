package it.zenviro.comp.codeeditor;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

public class CodeEditor extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public CodeEditor(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}
}
