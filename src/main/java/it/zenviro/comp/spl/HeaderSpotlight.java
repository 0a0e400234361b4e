package it.zenviro.comp.spl;

/**
 * The command box of the page's header.
 */
public class HeaderSpotlight extends SpotLight {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty. Unlike SpotLight's search value, a null passed to the setter is kept as null.
	 */
	private String lastAutocompleteText = "";

	public HeaderSpotlight(String key) {
		super(key);
	}

	/** The last text the box asked hints for. */
	public String getLastAutocompleteText() {
		return lastAutocompleteText;
	}

	public void setLastAutocompleteText(String lastAutocompleteText) {
		this.lastAutocompleteText = lastAutocompleteText;
	}
}
