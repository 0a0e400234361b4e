package it.zenviro.comp.scheda.visit;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.Section;
import it.zenviro.data.IdentifiableComponent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Walks a page breadth first: the root, then what it holds, level by level (the page's main
 * component, a screen's sections, a section's components).
 */
public class SchedaBreadthFirstIterator implements Iterator<IdentifiableComponent> {

	private final Deque<IdentifiableComponent> queue = new ArrayDeque<>();

	/**
	 * A null root throws NullPointerException here, because ArrayDeque refuses null elements.
	 */
	public SchedaBreadthFirstIterator(TelbetixUIComponent root) {
		queue.add(root);
	}

	@Override
	public boolean hasNext() {
		return !queue.isEmpty();
	}

	@Override
	public IdentifiableComponent next() {
		// Throws NoSuchElementException once the queue is empty, so callers check hasNext first.
		IdentifiableComponent next = queue.remove();
		// A Webup without a component is returned as a leaf. Children are queued behind everything
		// already waiting, so each level comes out before the next.
		if (next instanceof Webup && ((Webup) next).getComponent() != null) {
			queue.add(((Webup) next).getComponent());
		} else if (next instanceof Scheda) {
			queue.addAll(((Scheda) next).getAllSections());
		} else if (next instanceof Section) {
			queue.addAll(((Section) next).getComponents());
		}
		return next;
	}
}
