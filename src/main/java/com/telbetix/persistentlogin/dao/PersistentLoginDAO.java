package com.telbetix.persistentlogin.dao;

import com.telbetix.annotation.RootVarPath;
import com.telbetix.persistentlogin.LoginCookie;
import com.telbetix.persistentlogin.PersistentLogin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * The store of the stay-connected logins: a file persistentlogin/&lt;serie&gt;.properties under the
 * var folder for each serie of cookies, holding its current token, its login and its expiry (30
 * days after the token was issued). Each automatic login issues a new token in the same serie.
 */
@ApplicationScoped
public class PersistentLoginDAO {

	/**
	 * 30 days in milliseconds, 2,592,000,000, too large for an int, hence the long.
	 */
	private static final long LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

	@Inject
	@RootVarPath
	private String rootVarPath;

	private Path folder;

	/**
	 * Used by the container: the folder then comes from rootVarPath on first use.
	 */
	PersistentLoginDAO() {
	}

	/** A store in that folder. */
	PersistentLoginDAO(Path folder) {
		// With the folder given, rootVarPath is never used.
		this.folder = folder;
	}

	/**
	 * Stores the login under a new token, in the serie of the current cookie when there is one, and
	 * gives the cookie that stands for it.
	 */
	public synchronized LoginCookie generateNewCookie(String user, String password, String environment, String module, String system,
			String provider, LoginCookie current) {
		LoginCookie cookie = new LoginCookie();
		// The current serie is kept only when it looks like one the store made; otherwise a new
		// random serie is started.
		cookie.setSerie(current != null && isId(current.getSerie()) ? current.getSerie() : UUID.randomUUID().toString());
		cookie.setToken(UUID.randomUUID().toString());
		cookie.setUsername(user);
		// The expiry counts from now, so each new token gives another 30 days.
		cookie.setExpirationDate(new Date(System.currentTimeMillis() + LIFETIME_MS));
		Properties p = new Properties();
		p.setProperty("token", cookie.getToken());
		p.setProperty("expires", String.valueOf(cookie.getExpirationDate().getTime()));
		// Null values are left out; read back, they come out as null.
		put(p, "user", user);
		put(p, "password", password);
		put(p, "environment", environment);
		put(p, "module", module);
		put(p, "system", system);
		put(p, "provider", provider);
		try {
			// The owner-only rights are set only when this call makes the folder.
			if (!Files.isDirectory(folder())) {
				Files.createDirectories(folder());
				ownerOnly(folder(), "rwx------");
			}
			Path file = file(cookie.getSerie());
			// newBufferedWriter truncates the file, so the serie's old token no longer passes
			// isValidCookie.
			try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				p.store(out, null);
			}
			ownerOnly(file, "rw-------");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return cookie;
	}

	/** Whether the cookie holds the current token of a stored serie of that user, not expired. */
	public synchronized boolean isValidCookie(LoginCookie cookie) {
		Properties p = read(cookie.getSerie());
		// Token, user and expiry must all match; a missing expiry reads as 0, which has always
		// passed.
		return p != null && p.getProperty("token", "").equals(cookie.getToken()) && p.getProperty("user", "").equals(cookie.getUsername())
				&& Long.parseLong(p.getProperty("expires", "0")) > System.currentTimeMillis();
	}

	/** The login stored for the cookie's serie; null when there is none. */
	public synchronized PersistentLogin find(LoginCookie cookie) {
		// Checks neither token nor expiry, only that the serie is stored.
		Properties p = read(cookie.getSerie());
		return p == null ? null : toLogin(cookie.getSerie(), p);
	}

	public synchronized void remove(LoginCookie cookie) {
		delete(cookie.getSerie());
	}

	public synchronized void remove(PersistentLogin login) {
		delete(login.getSerie());
	}

	/** The stored logins of the user; all of them for a null user. */
	public synchronized List<PersistentLogin> findByUsername(String user) {
		List<PersistentLogin> logins = new ArrayList<>();
		// No folder yet means no logins.
		if (!Files.isDirectory(folder())) {
			return logins;
		}
		try (Stream<Path> files = Files.list(folder())) {
			files.forEach(f -> {
				// The serie is the file name; a file whose name is not a serie is skipped by read.
				String serie = f.getFileName().toString().replaceAll("\\.properties$", "");
				Properties p = read(serie);
				if (p != null && (user == null || user.equals(p.getProperty("user")))) {
					logins.add(toLogin(serie, p));
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return logins;
	}

	private Path folder() {
		if (folder == null) {
			// Resolved once, on first use, since rootVarPath is only there after injection.
			folder = Paths.get(rootVarPath, "persistentlogin");
		}
		return folder;
	}

	/** A serie is a name the store made; anything else a browser sends names no file. */
	private static boolean isId(String serie) {
		// Exactly 36 lowercase hex digits and dashes, as UUID.toString() gives, e.g.
		// "123e4567-e89b-12d3-a456-426614174000"; no "/" or ".", so the file stays in the folder.
		return serie != null && serie.matches("[0-9a-f-]{36}");
	}

	private Path file(String serie) {
		return folder().resolve(serie + ".properties");
	}

	private Properties read(String serie) {
		// Not a serie, or no file for it, gives null rather than an error.
		if (!isId(serie) || !Files.isRegularFile(file(serie))) {
			return null;
		}
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(file(serie), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}

	private void delete(String serie) {
		// Any other value deletes nothing.
		if (isId(serie)) {
			try {
				Files.deleteIfExists(file(serie));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static PersistentLogin toLogin(String serie, Properties p) {
		return new PersistentLogin(serie, p.getProperty("user"), p.getProperty("password"), p.getProperty("environment"),
				p.getProperty("module"), p.getProperty("system"), p.getProperty("provider"));
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	/** The store holds passwords: only its owner reads it, where the file system has such rights. */
	private static void ownerOnly(Path path, String rights) throws IOException {
		try {
			// The rights are given as in ls, e.g. "rw-------" for the owner's read and write.
			Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(rights));
		} catch (UnsupportedOperationException e) {
			// not a POSIX file system
		}
	}
}
