package it.zenviro.comp.htm;

import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

/**
 * A text: HTML (F(HTM;..)), the URL of a page to frame (F(IFL;..)) or the name of a PDF kept by the
 * provider (F(PDF;..)).
 */
public class Htm extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Htm(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}

	/** The text of the answer; "" when none. */
	public String getText() {
		TelbetixHtm htm = (TelbetixHtm) getTelbetixDataStructure();
		// A missing answer or missing data gives "", never null; the text is trimmed.
		return htm == null || htm.getData() == null ? "" : htm.getData().trim();
	}

	/** The kind its FUN names: HTM, IFL or PDF. */
	public String getKind() {
		// The first part of the FUN, e.g. HTM for F(HTM;..); the FUN is parsed again on every
		// call.
		return new FUNParser().parse(getFun()).getProgramma();
	}
}
