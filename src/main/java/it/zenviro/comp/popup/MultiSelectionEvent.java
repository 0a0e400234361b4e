package it.zenviro.comp.popup;

/**
 * The selection of a component's items changed.
 */
public class MultiSelectionEvent<T> {

	private final T comp;

	public MultiSelectionEvent(T comp) {
		this.comp = comp;
	}

	public T getComp() {
		return comp;
	}
}
