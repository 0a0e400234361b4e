package it.zenviro.comp.svf;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

/**
 * A file to save on the desktop shell's disk: its attribute Path, its answer's text the content.
 */
public class SVF extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public SVF(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		// Declares the answer as HTM, which the cast in getData relies on. Any other structure set
		// here makes getData throw ClassCastException.
		return TelbetixHtm.class;
	}

	/** The file's content: the text of the answer. */
	public TelbetixHtm getData() {
		return (TelbetixHtm) getTelbetixDataStructure();
	}
}
