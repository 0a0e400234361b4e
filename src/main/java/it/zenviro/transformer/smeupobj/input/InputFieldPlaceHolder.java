package it.zenviro.transformer.smeupobj.input;

/**
 * A field that stands for another: made by hand, or carrying only the id of the real field, so
 * that who gets it finds the real one.
 */
public class InputFieldPlaceHolder extends InputField {

	private static final long serialVersionUID = 1L;

	public InputFieldPlaceHolder() {
	}

	/**
	 * Only the id is set; every other property keeps what InputField starts with.
	 */
	public InputFieldPlaceHolder(String secureId) {
		setSecureID(secureId);
	}
}
