package com.telbetix.service.commons;

import com.telbetix.language.TranslationItem;

import java.io.Serializable;

/** Gives the text of a translatable string in the session's language. */
public interface LanguageService extends Serializable {

	String getTranslationForItem(TranslationItem translationItem);
}
