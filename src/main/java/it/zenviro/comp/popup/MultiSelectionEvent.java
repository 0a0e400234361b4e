package it.zenviro.comp.popup;

/**
 * Fired when the objects chosen in a component (several rows of boxes, several images) change.
 */
public class MultiSelectionEvent<T> {

	private final T comp;

	/**
	 * The component whose chosen objects changed, kept as given.
	 */
	public MultiSelectionEvent(T comp) {
		this.comp = comp;
	}

	public T getComp() {
		return comp;
	}
}
