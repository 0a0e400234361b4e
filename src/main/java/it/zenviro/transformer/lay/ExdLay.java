package it.zenviro.transformer.lay;

/**
 * The layout setup of a screen (its Lay element): the FUN of its menu, its width and height.
 */
public enum ExdLay {
	/**
	 * The names are matched case-sensitively against the XML: "Menu", not "MENU".
	 */
	MENU("Menu"), WIDTH("Width"), HEIGHT("Height");

	private final String attrName;

	ExdLay(String attrName) {
		this.attrName = attrName;
	}

	/** The attribute's name in the screen's layout setup. */
	public String getAttrName() {
		return attrName;
	}
}
