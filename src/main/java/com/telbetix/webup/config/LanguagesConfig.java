package com.telbetix.webup.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The interface strings of one language: resources/languages/language_&lt;language&gt;.properties
 * in the config folder (UTF-8), or language.properties when that language has no file.
 */
public class LanguagesConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Properties strings = new Properties();

	public LanguagesConfig(String language, WebUPConfig config) throws IOException {
		Path folder = Paths.get(config.getRootConfigPath(), "resources", "languages");
		Path file = folder.resolve("language_" + language + ".properties");
		// Any language without its own file falls back to language.properties; when that file is
		// absent too, the reader throws IOException.
		if (!Files.isRegularFile(file)) {
			file = folder.resolve("language.properties");
		}
		// A UTF-8 Reader is used because Properties.load of a stream reads ISO-8859-1.
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			strings.load(in);
		}
	}

	/** The string of the key; the default when the language has none. */
	public String getString(String key, String defaultValue) {
		return strings.getProperty(key, defaultValue);
	}
}
