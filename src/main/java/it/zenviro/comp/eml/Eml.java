package it.zenviro.comp.eml;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

public class Eml extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Eml(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}
}
