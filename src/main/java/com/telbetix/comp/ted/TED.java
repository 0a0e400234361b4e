package com.telbetix.comp.ted;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

public class TED extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public TED(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}
}
