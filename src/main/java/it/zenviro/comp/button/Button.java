package it.zenviro.comp.button;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.w3c.dom.Element;

/**
 * A button of a component's command bar or popup, a node: its object (code, text, group, the FUN
 * it runs) and its icon, the canonical form of an object (its I); a "next" button's FUN is the
 * node's.
 */
public class Button extends TelbetixTreeNode {

	private static final long serialVersionUID = 1L;

	public Button(TelbetixObject telbetixObject) {
		super(telbetixObject);
	}

	/** A Button (or Next) element: an object, and its Fun. */
	public static Button fromXml(Element e) {
		Button button = new Button(TelbetixObject.fromXml(e));
		// DOM reads a missing Fun attribute as "", so such a button gets no FUN from here.
		if (!e.getAttribute("Fun").isEmpty()) {
			button.setFunFromString(e.getAttribute("Fun"));
		}
		return button;
	}

	public TelbetixObject getTelbetixObject() {
		return getUserObject();
	}

	/** The icon: "T;P;K" of an object; "" when none. */
	public String getName() {
		return getUserObject().getI() == null ? "" : getUserObject().getI();
	}

	/** The text, which may start with its function key ("F03=Exit"). */
	public String getDesc() {
		return getUserObject().getTesto();
	}

	/** The group: "1", "2" or "". */
	public String getGrp() {
		return getUserObject().getGrp();
	}

	/** Whether the icon names an object by its type, parameter and code. */
	public boolean hasTPK() {
		// The -1 limit keeps empty trailing parts, so "T;P;" splits into three parts and fails the
		// test, rather than two.
		String[] tpk = getName().split(";", -1);
		return tpk.length == 3 && !tpk[0].isEmpty() && !tpk[1].isEmpty() && !tpk[2].isEmpty();
	}
}
