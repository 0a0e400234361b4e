// Stand-in for the OAuth proxy that signs users in for the GOOGLE login module (a host that can't
// be had here). It asks for an account instead of signing in with Google, then sends the browser
// back to the onSuccessUri it was given with the account signed as the application checks it:
// p=<account>&t=<UTC yyyyMMddHHmmss>&hash=<hex digest of account + t + secret>. JDK only:
//
//     java stubs/oauth/OAuthProxy.java [--port 8091] [--secret s3cret] [--algorithm SHA-256]
//
// The module's oauthProxy setting points at it, e.g. http://127.0.0.1:8091/google/login, and its
// hashSecret and hashingAlgorithm are the same as here.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OAuthProxy {

    static String secret = "s3cret";
    static String algorithm = "SHA-256";

    public static void main(String[] args) throws IOException {
        int port = 8091;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--secret" -> secret = args[i + 1];
                case "--algorithm" -> algorithm = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", OAuthProxy::handle);
        server.start();
        System.out.println("OAuth proxy stand-in on http://127.0.0.1:" + port);
    }

    /** GET: the sign-in form; POST: back to onSuccessUri with the signed account. */
    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String back = p.getOrDefault("onSuccessUri", "");
        String account = p.getOrDefault("account", "").trim();
        try {
            if (back.isEmpty() || !back.startsWith("http")) {
                reply(ex, 400, "text/plain", "onSuccessUri missing");
            } else if (!"POST".equals(ex.getRequestMethod()) || account.isEmpty()) {
                reply(ex, 200, "text/html", "<!DOCTYPE html><html><body><h1>Sign in (stand-in)</h1><form method=\"post\">"
                        + "<input type=\"hidden\" name=\"onSuccessUri\" value=\"" + back.replace("&", "&amp;").replace("\"", "&quot;")
                        + "\"/><label>Account <input name=\"account\"/></label><button type=\"submit\">Sign in</button></form></body></html>");
            } else {
                String t = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest((account + t + secret).getBytes(UTF_8)));
                ex.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + "p=" + URLEncoder.encode(account, UTF_8)
                        + "&t=" + t + "&hash=" + hash);
                reply(ex, 302, "text/plain", "");
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        return p;
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
