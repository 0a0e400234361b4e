package it.zenviro.comp.fbk;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.fbk.FBKData;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A feedback: a FUN that shows nothing but its messages, and whose actions run after it.
 */
public class FBK extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public FBK(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return FBKData.class;
	}

	public FBKData getData() {
		return (FBKData) getTelbetixDataStructure();
	}

	/** The actions of the answer. */
	@Override
	public List<Dynamism> getActions() {
		FBKData data = getData();
		// This is null, not empty, before an answer. Each action becomes an exec dynamism of this
		// component.
		return data == null ? null : data.getActions().stream().map(a -> new Dynamism(this).exec(a)).collect(Collectors.toList());
	}
}
