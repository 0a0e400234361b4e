/*
 * Sends every request to the provider server as an HTTP POST and wraps the status, body and
 * elapsed time in a ProviderResponse. The public methods build their parameters, mostly behind the
 * session code from sessionParams, and post form-encodes them into the body. Upload instead puts
 * them in the query string and sends raw bytes. All paths end in call, which on HTTPS with the
 * flag TRUE uses the socket factory that selfSignedSockets builds once and keeps in a static
 * field.
 */
package com.telbetix.connection.loocupserver;

import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The calls to the provider server over HTTP (the protocol: stubs/provider/README.md).
 */
public final class TelbetixProviderCall {

	/**
	 * Applied to connecting and, separately, to each wait for answer data, so a silent server
	 * fails the call with an IOException after two minutes.
	 */
	private static final int TIMEOUT_MS = 120_000;

	/** The sockets of the calls with the self-signed flag, made at the first (the JVM's trust store is read once). */
	private static SSLSocketFactory selfSignedSockets;

	private TelbetixProviderCall() {
	}

	/**
	 * Opens the session on the server with its system, user, password and environment; on
	 * success the session gets its code and its expired-password flag.
	 */
	public static ProviderResponse openSession(LoocupSession session) throws NoSuchAlgorithmException, IOException {
		// A null device is sent as an empty value, as form() does for any null value; the answer
		// is returned without being read here.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("user", session.getUserAS400());
		params.put("password", session.getPassword());
		params.put("system", session.getAs400());
		params.put("env", session.getEnvAS400());
		params.put("device", session.getDevice() == null ? "" : session.getDevice().name());
		return post(session.getTelbetixProvider(), "/session", params, session.getHTTPSSelfSigned());
	}

	/** Sends a FUN; the body of an answer of status 200 is its XML. */
	public static ProviderResponse fun(LoocupSession session, String fun) throws NoSuchAlgorithmException, IOException {
		return post(session.getTelbetixProvider(), "/fun", sessionParams(session, "fun", fun), session.getHTTPSSelfSigned());
	}

	/** The init XML of the session's connection. */
	public static ProviderResponse metadata(LoocupSession session) throws NoSuchAlgorithmException, IOException {
		return post(session.getTelbetixProvider(), "/metadata", sessionParams(session), session.getHTTPSSelfSigned());
	}

	public static ProviderResponse invokeEcho(String providerUrl, String payload, Integer id, Integer sleep, Boolean httpsSelfSigned)
			throws NoSuchAlgorithmException, IOException {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("payload", payload);
		// A null id goes out as the text "null" through String.valueOf, while a null sleep goes
		// out as 0.
		params.put("id", String.valueOf(id));
		params.put("sleep", String.valueOf(sleep == null ? 0 : sleep));
		return post(providerUrl, "/echo", params, httpsSelfSigned);
	}

	/** Changes the user's password; an answer of type CHANGE_PASSWORD_EXCEPTION tells why not. */
	public static ProviderResponse changePassword(LoocupSession session, String user, String oldPassword, String newPassword)
			throws NoSuchAlgorithmException, IOException {
		ProviderResponse response = post(session.getTelbetixProvider(), "/password",
				sessionParams(session, "user", user, "old", oldPassword, "new", newPassword), session.getHTTPSSelfSigned());
		// Any answer but OK is rebuilt as CHANGE_PASSWORD_EXCEPTION with the same status and time
		// and, as its body, the UTF-8 bytes of errorText, so the reason comes without its Error
		// wrapper.
		return response.getType() == ProviderResponseType.OK ? response
				: new ProviderResponse(ProviderResponseType.CHANGE_PASSWORD_EXCEPTION, response.getStatus(),
						errorText(response).getBytes(StandardCharsets.UTF_8), response.getElapsedTime());
	}

	public static ProviderResponse logout(LoocupSession session) throws NoSuchAlgorithmException, IOException {
		return post(session.getTelbetixProvider(), "/logout", sessionParams(session), session.getHTTPSSelfSigned());
	}

	/** The server's own times of the session's FUNs, and the business system's. */
	public static ProviderResponse traces(LoocupSession session) throws NoSuchAlgorithmException, IOException {
		return post(session.getTelbetixProvider(), "/traces", sessionParams(session), session.getHTTPSSelfSigned());
	}

	/** Stores a file in a folder of the server. */
	public static ProviderResponse upload(LoocupSession session, String folder, String name, InputStream content)
			throws NoSuchAlgorithmException, IOException {
		// The body carries the file, so the parameters go in the query string; readAll loads the
		// whole stream into memory and closes it.
		String path = "/upload?" + form(sessionParams(session, "folder", folder, "name", name));
		return call(session.getTelbetixProvider(), path, "application/octet-stream", readAll(content), session.getHTTPSSelfSigned());
	}

	/** A file stored on the server. */
	public static ProviderResponse file(LoocupSession session, String name) throws NoSuchAlgorithmException, IOException {
		return post(session.getTelbetixProvider(), "/file", sessionParams(session, "name", name), session.getHTTPSSelfSigned());
	}

	/** The text of an error answer: the content of its Error element. */
	public static String errorText(ProviderResponse response) {
		// With DOTALL the pattern must match the whole text across lines: "  <Error>User
		// locked</Error>\n" gives "User locked", and a text not wrapped so is returned unchanged.
		return response.getText().replaceAll("(?s)^\\s*<Error>(.*)</Error>\\s*$", "$1");
	}

	private static Map<String, String> sessionParams(LoocupSession session, String... nameValues) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("session", session.getSessionCode());
		// Pairs are read two at a time, so a trailing name without a value is dropped. A repeated
		// name, "session" included, overwrites the earlier value but keeps its first position.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return params;
	}

	private static ProviderResponse post(String provider, String path, Map<String, String> params, Boolean selfSigned)
			throws NoSuchAlgorithmException, IOException {
		return call(provider, path, "application/x-www-form-urlencoded; charset=UTF-8", form(params).getBytes(StandardCharsets.UTF_8),
				selfSigned);
	}

	private static String form(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Only values are URL-encoded, in UTF-8 with a space as '+': session "A1" and name "a
			// b" give "session=A1&name=a+b", and an empty map gives an empty body.
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static ProviderResponse call(String provider, String path, String contentType, byte[] body, Boolean selfSigned)
			throws NoSuchAlgorithmException, IOException {
		long start = System.currentTimeMillis();
		// Trailing slashes are stripped, so a provider ending in '/' plus "/fun" gives one slash,
		// not two. A null flag counts as false, and plain HTTP ignores the flag.
		HttpURLConnection c = (HttpURLConnection) new URL(provider.replaceAll("/+$", "") + path).openConnection();
		if (c instanceof HttpsURLConnection && Boolean.TRUE.equals(selfSigned)) {
			((HttpsURLConnection) c).setSSLSocketFactory(selfSignedSockets());
		}
		c.setConnectTimeout(TIMEOUT_MS);
		c.setReadTimeout(TIMEOUT_MS);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		int status = c.getResponseCode();
		// Statuses from 400 up read the error stream, which is null when there is no body, giving
		// an empty answer. A timeout or dropped connection throws from getResponseCode.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] answer = in == null ? new byte[0] : readAll(in);
		// Only 200 is OK, so a 204 or a 3xx is ERROR even with a body; the time covers connecting,
		// sending and reading.
		return new ProviderResponse(status == 200 ? ProviderResponseType.OK : ProviderResponseType.ERROR, status, answer,
				System.currentTimeMillis() - start);
	}

	/**
	 * A server with a self-signed certificate is trusted as it is; any other certificate must be
	 * one the JVM trusts. The host name is checked as always.
	 */
	private static synchronized SSLSocketFactory selfSignedSockets() throws NoSuchAlgorithmException, IOException {
		// Synchronized, so concurrent first calls build one context; if building throws, the field
		// stays null and the next call tries again.
		if (selfSignedSockets != null) {
			return selfSignedSockets;
		}
		SSLContext context = SSLContext.getInstance("TLS");
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store loads the JVM's default trust store; its first trust manager judges
			// every chain that is not a lone self-signed certificate.
			factory.init((KeyStore) null);
			X509TrustManager trusted = (X509TrustManager) factory.getTrustManagers()[0];
			TrustManager selfSigned = new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// Only a chain of exactly one certificate whose subject equals its issuer is
					// handled here; a longer chain, even one ending in a self-signed root, goes to
					// the JVM's checks.
					if (chain.length != 1 || !chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
						trusted.checkServerTrusted(chain, authType);
						return;
					}
					try {
						// The certificate must verify with its own public key and be within its
						// validity dates. A bad signature becomes a CertificateException, and
						// checkValidity throws for dates out of range.
						chain[0].verify(chain[0].getPublicKey());
					} catch (GeneralSecurityException e) {
						throw new CertificateException(e);
					}
					chain[0].checkValidity();
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			context.init(null, new TrustManager[] { selfSigned }, null);
		} catch (GeneralSecurityException e) {
			// Failures while building are rethrown as IOException, the same type as the network
			// errors of call.
			throw new IOException(e);
		}
		selfSignedSockets = context.getSocketFactory();
		return selfSignedSockets;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The loop ends at -1, the end of the stream; the try closes the stream passed in,
			// also on failure.
			for (int n; (n = is.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
