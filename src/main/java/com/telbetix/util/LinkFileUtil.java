package com.telbetix.util;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.user.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Links to the servlets that send a file: "download" (a file of the provider, read with the
 * session's provider session) and "localDownload" (a file of this machine). A link opens only a
 * file handed out by the application: it holds an id (a MAC of the servlet, the file and the
 * provider session) under which the file is kept, the last 1000 of them, for any client (the
 * server itself fetches the links of a zip, without the session's cookie).
 */
public final class LinkFileUtil {

	/** A file handed out, and the provider session that reads it (null for a local file). */
	public static final class LinkedFile {

		private final String fileName;

		private final LoocupSession session;

		LinkedFile(String fileName, LoocupSession session) {
			this.fileName = fileName;
			this.session = session;
		}

		public String getFileName() {
			return fileName;
		}

		public LoocupSession getSession() {
			return session;
		}
	}

	private static final int KEPT = 1000;

	private static final byte[] KEY = new byte[32];

	/**
	 * Access order (true) lets each get refresh an entry, so putting the 1001st drops the one
	 * least recently put or read. The map is synchronized because concurrent requests read and
	 * fill it.
	 */
	private static final Map<String, LinkedFile> FILES = Collections.synchronizedMap(new LinkedHashMap<String, LinkedFile>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, LinkedFile> eldest) {
			return size() > KEPT;
		}
	});

	static {
		// A new key each time the class loads: ids cannot be computed without it, and ids of an
		// earlier run find no file.
		new SecureRandom().nextBytes(KEY);
	}

	private LinkFileUtil() {
	}

	/** The absolute URL through the servlet that sends the file. */
	public static String linkOf(SessionManager sessionManager, String fileName, String servlet) {
		LoocupSession session = "download".equals(servlet) ? sessionManager.getLoocupSession() : null;
		// The provider session is in the MAC, so the same file read with another session gets
		// another id. The same file, servlet and session give the same id, and the put replaces
		// the entry.
		String id = mac(servlet + "\n" + fileName + "\n" + (session == null ? "" : session.getSessionCode()));
		// The servlet prefixes the key, so a "download" id opens nothing through "localDownload".
		FILES.put(servlet + "/" + id, new LinkedFile(fileName, session));
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		return ec.getRequestScheme() + "://" + ec.getRequestServerName() + ":" + ec.getRequestServerPort() + ec.getRequestContextPath()
				+ "/" + servlet + "?id=" + id;
	}

	/** The file of the request's id for that servlet; null when it hands out none. */
	public static LinkedFile fileOf(HttpServletRequest request, String servlet) {
		// A request without an id looks up "servlet/null", which is never put because ids are hex,
		// so it gets null.
		return FILES.get(servlet + "/" + request.getParameter("id"));
	}

	/** Sends the content as the file, to open or (parameter cd=attachment) to save. */
	public static void send(HttpServletRequest request, HttpServletResponse response, String fileName, InputStream content) throws IOException {
		// The name after the last '/' or '\', whichever comes later; with neither, the whole name.
		String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		String type = request.getServletContext().getMimeType(name);
		response.setContentType(type == null ? "application/octet-stream" : type);
		// URLEncoder writes a space as '+', which filename* would keep as a plus, so it becomes
		// %20: "a b.pdf" gives a%20b.pdf.
		response.setHeader("Content-Disposition", ("attachment".equals(request.getParameter("cd")) ? "attachment" : "inline")
				+ "; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
		// The content stream is closed here as well, even when writing fails.
		try (InputStream in = content; OutputStream out = response.getOutputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}

	private static String mac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				// Two hex digits a byte: the 32 bytes of HMAC-SHA256 make a 64-character id.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
