package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A command of a form: an object (its code the command, Exec a FUN to run instead of the update),
 * its place (TL, TR, BL, BR) and the commands of its menu.
 */
public class InputButton implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The codes of the commands the form does itself. */
	private static final List<String> ACTIONS = Arrays.asList("*UPDATE", "*INSERT", "*DELETE", "*CHECK");

	private TelbetixObject telbetixObject = new TelbetixObject();

	private String position = "";

	private boolean hidden;

	private String extParams;

	private final List<InputButton> children = new ArrayList<>();

	/**
	 * Reads a Command element: an object with Position, IO ("H" hides it), ExtParams (added to the
	 * graphic setup of its Exec) and Command children.
	 */
	public static InputButton fromXml(Element e) {
		InputButton b = new InputButton();
		b.telbetixObject = TelbetixObject.fromXml(e);
		// Empty when absent, which makes hasPosition false.
		b.position = e.getAttribute("Position");
		// Only an exact "H" hides the command; any other IO value leaves it shown.
		b.hidden = "H".equals(e.getAttribute("IO"));
		// hasAttribute tells absent from empty: ExtParams="" gives "", not null.
		b.extParams = e.hasAttribute("ExtParams") ? e.getAttribute("ExtParams") : null;
		// Nested Command elements form the menu and are read recursively, to any depth.
		for (Element c : XmlElements.children(e, "Command")) {
			b.children.add(fromXml(c));
		}
		return b;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public String getPosition() {
		return position;
	}

	public boolean hasPosition() {
		return !position.isEmpty();
	}

	public boolean isRenderizable() {
		return !hidden;
	}

	/** One of *UPDATE, *INSERT, *DELETE, *CHECK. */
	public boolean isAction() {
		// The code is compared exactly, with case and without trimming.
		return ACTIONS.contains(telbetixObject.getCodice());
	}

	/** What to add to the graphic setup of its Exec; null when nothing. */
	public String getExtParams() {
		return extParams;
	}

	public List<InputButton> getChildren() {
		return children;
	}
}
