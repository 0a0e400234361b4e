package it.zenviro.comp.cdn;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.tree.TelbetixTreeNode;

public class Countdown extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Countdown(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}
}
