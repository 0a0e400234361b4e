package com.telbetix.language;

/** A translatable string: its key in the translations and the text used when it has none. */
public interface TranslationItem {

	/**
	 * The key looked up in the translations.
	 */
	String getTelbetixKey();

	/**
	 * The text shown when the translations hold nothing for the key.
	 */
	String getDefaultValue();
}
