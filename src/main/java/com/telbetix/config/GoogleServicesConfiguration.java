package com.telbetix.config;

import com.telbetix.annotation.RootConfigPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * The addresses of the online services: the spreadsheet script that receives exported tables and
 * the OAuth proxy with its return addresses. They are keys of configuration.properties; store()
 * writes them back there, keeping its other lines.
 */
@ApplicationScoped
public class GoogleServicesConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String SHEET_URL = "sheetAppscriptDownloadBaseUrl";

	static final String OAUTH_PROXY = "googleAppsOauthProxy";

	static final String OAUTH_CALLBACK = "googleAppsOauthCallbackUrl";

	static final String OAUTH_FALLBACK = "googleAppsOauthFallbackUrl";

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	/**
	 * Insertion ordered, so store() appends any missing keys in the order init puts them.
	 */
	private final Map<String, String> values = new LinkedHashMap<>();

	@PostConstruct
	void init() {
		Properties prop = new Properties();
		Path file = file();
		// With no file, every key starts empty.
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				prop.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		for (String key : new String[] { SHEET_URL, OAUTH_PROXY, OAUTH_CALLBACK, OAUTH_FALLBACK }) {
			// Each value is trimmed and never null; a missing key reads as empty.
			values.put(key, prop.getProperty(key, "").trim());
		}
	}

	private Path file() {
		return Paths.get(rootConfigPath, "configuration.properties");
	}

	/** Writes the keys into configuration.properties: a key's line is replaced, a missing key added at the end. */
	public synchronized void store() {
		try {
			Path file = file();
			// ISO 8859-1 is used both to read and to write, the encoding Properties.load uses for
			// a stream, so the other lines come back unchanged.
			List<String> lines = Files.isRegularFile(file) ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.ISO_8859_1)) : new ArrayList<>();
			for (Map.Entry<String, String> e : values.entrySet()) {
				String line = e.getKey() + "=" + e.getValue();
				int at = -1;
				for (int i = 0; i < lines.size(); i++) {
					// The last matching line is the one replaced, since it is the one Properties
					// reads; a line that separates the key with whitespace alone does not match,
					// so the key is appended instead.
					if (lines.get(i).trim().matches(e.getKey() + "\\s*[=:].*")) {
						at = i;
					}
				}
				if (at >= 0) {
					lines.set(at, line);
				} else {
					lines.add(line);
				}
			}
			// The whole file is rewritten, with comments and other keys back in their places.
			Files.write(file, lines, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The address of the spreadsheet script; empty: no export to the online spreadsheet. */
	public String getSheetAppscriptDownloadBaseUrl() {
		return values.get(SHEET_URL);
	}

	public void setSheetAppscriptDownloadBaseUrl(String v) {
		// Setters trim and turn null into empty, as init does.
		values.put(SHEET_URL, v == null ? "" : v.trim());
	}

	public String getGoogleAppsOauthProxy() {
		return values.get(OAUTH_PROXY);
	}

	public void setGoogleAppsOauthProxy(String v) {
		values.put(OAUTH_PROXY, v == null ? "" : v.trim());
	}

	public String getGoogleAppsOauthCallbackUrl() {
		return values.get(OAUTH_CALLBACK);
	}

	public void setGoogleAppsOauthCallbackUrl(String v) {
		values.put(OAUTH_CALLBACK, v == null ? "" : v.trim());
	}

	public String getGoogleAppsOauthFallbackUrl() {
		return values.get(OAUTH_FALLBACK);
	}

	public void setGoogleAppsOauthFallbackUrl(String v) {
		values.put(OAUTH_FALLBACK, v == null ? "" : v.trim());
	}
}
