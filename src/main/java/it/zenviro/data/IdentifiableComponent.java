package it.zenviro.data;

/**
 * Anything of the page that has a key: components and sections.
 */
public interface IdentifiableComponent {

	/** The key, unique in the page. */
	String getKey();
}
