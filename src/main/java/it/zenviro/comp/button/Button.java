package it.zenviro.comp.button;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

/**
 * A button of a component's button bar or popup: its object (code, text, group, the FUN it runs)
 * and its icon, the canonical form of an object (its I).
 */
public class Button implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixObject telbetixObject;

	public Button(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	/** The icon: "T;P;K" of an object; "" when none. */
	public String getName() {
		return telbetixObject.getI() == null ? "" : telbetixObject.getI();
	}

	/** The text, which may start with its function key ("F03=Exit"). */
	public String getDesc() {
		return telbetixObject.getTesto();
	}

	public String getCodice() {
		return telbetixObject.getCodice();
	}

	/** The group: "1", "2" or "". */
	public String getGrp() {
		return telbetixObject.getGrp();
	}

	/** Whether the icon names an object by its type, parameter and code. */
	public boolean hasTPK() {
		String[] tpk = getName().split(";", -1);
		return tpk.length == 3 && !tpk[0].isEmpty() && !tpk[1].isEmpty() && !tpk[2].isEmpty();
	}
}
