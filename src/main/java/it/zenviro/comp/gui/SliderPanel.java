package it.zenviro.comp.gui;

import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The panel that slides in from a side of the page: the component it shows and the ones it showed
 * before.
 */
public class SliderPanel implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixUIComponent component;

	private final List<TelbetixUIComponent> panelHistory = new ArrayList<>();

	private final String position;

	/** position: the side, "right" or "left". */
	public SliderPanel(TelbetixUIComponent component, String position) {
		this.component = component;
		// The position is kept as given, without checking it is "right" or "left".
		this.position = position;
	}

	public TelbetixUIComponent getComponent() {
		return component;
	}

	/** Shows another component, the current one kept in the history. */
	public void show(TelbetixUIComponent next) {
		panelHistory.add(component);
		component = next;
	}

	public List<TelbetixUIComponent> getPanelHistory() {
		return panelHistory;
	}

	/** The components shown before the current one. */
	public List<TelbetixUIComponent> getDialogHistory() {
		return panelHistory;
	}

	public boolean hasDialogHistory() {
		return !panelHistory.isEmpty();
	}

	public void backDialogHistory() {
		if (hasDialogHistory()) {
			// With an empty history the current component stays.
			component = panelHistory.remove(panelHistory.size() - 1);
		}
	}

	public String getPosition() {
		return position;
	}
}
