package it.zenviro.comp.gui;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The modal dialog of the page: the component it shows and the ones it showed before.
 */
public class Dialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixUIComponent component;

	private final List<TelbetixUIComponent> dialogHistory = new ArrayList<>();

	/**
	 * "" rather than null stands for no component to go back to.
	 */
	private String idBackTo = "";

	public Dialog(TelbetixUIComponent component) {
		this.component = component;
	}

	public TelbetixUIComponent getComponent() {
		return component;
	}

	/** Shows another component, the current one kept in the history. */
	public void show(TelbetixUIComponent next) {
		// Each show adds one entry, with no limit and no check for repeats, so a component can
		// appear several times.
		dialogHistory.add(component);
		component = next;
	}

	public List<TelbetixUIComponent> getDialogHistory() {
		return dialogHistory;
	}

	public boolean hasDialogHistory() {
		return !dialogHistory.isEmpty();
	}

	/** Shows again the component shown before the current one. */
	public void backDialogHistory() {
		if (hasDialogHistory()) {
			// The latest entry comes back first, so going back undoes the shows in reverse order.
			// With an empty history nothing changes.
			component = dialogHistory.remove(dialogHistory.size() - 1);
		}
	}

	/** The key of the main component to go back to when the dialog closes; "" for none. */
	public String getIdBackTo() {
		return idBackTo;
	}

	public void setIdBackTo(String idBackTo) {
		this.idBackTo = idBackTo;
	}
}
