// Stand-in for the payment site (a host that can't be had here). A payment (GET on any path, with
// the parameters return, cancel_return, notify_url and custom that the application adds) is
// unpaid: the browser goes back to cancel_return. Only after a POST /paid (a test's own call) is
// the next payment paid: the site posts the notification (IPN) payment_status=Completed&custom=...
// to notify_url and sends the browser back to return. JDK only:
//
//     java stubs/pay/PaySite.java [--port 8093]
//
// The demo data's payment URL points at it (http://127.0.0.1:8093/pay?...).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PaySite {

    static final AtomicBoolean nextPaid = new AtomicBoolean();

    public static void main(String[] args) throws IOException {
        int port = args.length == 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 8093;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", PaySite::handle);
        server.start();
        System.out.println("Payment site stand-in on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/paid")) {
            nextPaid.set(true);
            System.out.println("PAID the next payment");
            reply(ex, 200, null);
            return;
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        boolean paid = nextPaid.getAndSet(false);
        System.out.println("PAYMENT " + (paid ? "paid" : "unpaid") + " custom=" + p.get("custom"));
        if (paid && p.containsKey("notify_url")) {
            HttpURLConnection c = (HttpURLConnection) new URL(p.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("payment_status=Completed&custom=" + URLEncoder.encode(p.getOrDefault("custom", ""), UTF_8)).getBytes(UTF_8));
            System.out.println("IPN to " + p.get("notify_url") + ": " + c.getResponseCode());
        }
        reply(ex, 302, p.get(paid ? "return" : "cancel_return"));
    }

    static void reply(HttpExchange ex, int status, String location) throws IOException {
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }
}
