// Stand-in for the geocoding web service (a host that can't be had here): answers the requests of
// the google-maps-services client, GET /maps/api/geocode/json?address=..., with the coordinates
// that its addresses file gives for that address (one "address|latitude|longitude" a line), or
// ZERO_RESULTS. It computes nothing. JDK only:
//
//     java stubs/geo/Geocoder.java [--port 8094] [--data stubs/geo/addresses.txt]
//
// The setting geoApiBaseUrl of configuration.properties points at it (http://127.0.0.1:8094).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Geocoder {

    static Path data = Path.of("stubs/geo/addresses.txt");

    public static void main(String[] args) throws IOException {
        int port = 8094;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/maps/api/geocode/json", Geocoder::handle);
        server.start();
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + port + ", addresses " + data.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        String address = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("address=")) {
                address = URLDecoder.decode(pair.substring(8), UTF_8).trim();
            }
        }
        String json = "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        for (String line : Files.readAllLines(data, UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length == 3 && f[0].trim().equalsIgnoreCase(address)) {
                json = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + f[0].trim().replace("\"", "'")
                        + "\",\"geometry\":{\"location\":{\"lat\":" + f[1].trim() + ",\"lng\":" + f[2].trim() + "}}}]}";
            }
        }
        System.out.println("GEOCODE " + address + " -> " + json);
        byte[] body = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
