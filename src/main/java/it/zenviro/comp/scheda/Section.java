package it.zenviro.comp.scheda;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.data.IdentifiableComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of a screen: the components it holds, one of them active when they show as tabs.
 */
public class Section implements IdentifiableComponent, Serializable {

	private static final long serialVersionUID = 1L;

	/** How a section shows several components: tabs across the top (scrollable), or down the side. */
	public enum SectionType {
		/**
		 * TABH is tabs across the top, scrollable; TABV is tabs down the side.
		 */
		TABH, TABV
	}

	private final String key;

	/**
	 * In sections read by Scheda this is always the screen, even for nested sections.
	 */
	private final TelbetixUIComponent parentComponent;

	private final List<TelbetixUIComponent> components = new ArrayList<>();

	/**
	 * May be null or name a key not among the components; getActiveComponent then falls back to
	 * the first component.
	 */
	private String activeCompKey;

	private SectionType type;

	public Section(String key, TelbetixUIComponent parentComponent) {
		this.key = key;
		this.parentComponent = parentComponent;
	}

	@Override
	public String getKey() {
		return key;
	}

	/** The screen that holds the section. */
	public TelbetixUIComponent getParentComponent() {
		return parentComponent;
	}

	public List<TelbetixUIComponent> getComponents() {
		return components;
	}

	public boolean getHasComponents() {
		return !components.isEmpty();
	}

	/** The component of the active key; the first one when none is active. */
	public TelbetixUIComponent getActiveComponent() {
		// With no match it gives the first component, or null when the section is empty. Keys are
		// compared with equals, so a null activeCompKey never matches.
		return components.stream().filter(c -> c.getKey().equals(activeCompKey)).findFirst()
				.orElse(components.isEmpty() ? null : components.get(0));
	}

	public String getActiveCompKey() {
		return activeCompKey;
	}

	public void setActiveCompKey(String activeCompKey) {
		this.activeCompKey = activeCompKey;
	}

	/** How the section shows several components; null when it doesn't say. */
	public SectionType getType() {
		return type;
	}

	public void setType(SectionType type) {
		this.type = type;
	}
}
