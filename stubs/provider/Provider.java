// Stand-in for the back-end provider server (and the business system behind it), which can't be
// had here (see README.md). It opens sessions for the users of users.txt, answers FUNs with the
// XML documents of its data folder (keeping the times of each session's FUNs), echoes, changes
// passwords, logs out, stores and serves files. It computes no business data. JDK only, no build step:
//
//     java stubs/provider/Provider.java [--port 8090] [--data stubs/provider/data]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Provider {

    static final String XML = "application/xml; charset=UTF-8";
    /** F(component;service;method) at the start of a FUN; the method runs to the closing bracket. */
    static final Pattern FUN = Pattern.compile("\\s*F\\(([^;)]*);([^;)]*);([^)]*)\\)");

    record User(String name, String password, boolean expired) {}

    record Reply(String type, byte[] body) {}

    /** An error answer: an HTTP status other than 200 and {@code <Error>text</Error>}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    static Path data = Path.of("stubs/provider/data");
    /** Session code to user name. */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Session code to the Trace elements of its FUNs, in the order answered. */
    static final Map<String, List<String>> traces = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = 8090;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--data") && i + 1 < args.length) {
                data = Path.of(args[++i]);
            } else {
                System.err.println("usage: java stubs/provider/Provider.java [--port 8090] [--data stubs/provider/data]");
                System.exit(2);
            }
        }
        if (!Files.isDirectory(data)) {
            System.err.println("No data folder " + data.toAbsolutePath());
            System.exit(1);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", Provider::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Provider stand-in on http://127.0.0.1:" + port + ", data " + data.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Reply reply;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (!path.equals("/upload")) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            }
            reply = switch (path) {
                case "/session" -> session(p);
                case "/fun" -> fun(p);
                case "/echo" -> echo(p);
                case "/password" -> password(p);
                case "/logout" -> logout(p);
                case "/traces" -> traces(p);
                case "/metadata" -> metadata();
                case "/upload" -> upload(p, ex.getRequestBody());
                case "/file" -> file(p);
                default -> throw new Fail(404, "Unknown request " + path);
            };
        } catch (Fail e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = error(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            status = 500;
            reply = error(e.toString());
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(status, reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                ex.getResponseBody().write(reply.body());
            }
        } finally {
            ex.close();
        }
    }

    static Reply session(Map<String, String> p) throws IOException {
        User user = user(arg(p, "user"));
        if (user == null || !user.password().equals(arg(p, "password"))) {
            throw new Fail(403, "Wrong user or password");
        }
        Path envs = data.resolve("environments.txt");
        if (!arg(p, "env").isEmpty() && Files.isRegularFile(envs) && !Files.readAllLines(envs, UTF_8).contains(arg(p, "env"))) {
            throw new Fail(403, "Unknown environment " + arg(p, "env"));
        }
        String code = UUID.randomUUID().toString();
        sessions.put(code, user.name());
        return xml("<Session Code=\"" + code + "\" Expired=\"" + (user.expired() ? "yes" : "no") + "\"/>");
    }

    static Reply fun(Map<String, String> p) throws IOException {
        long start = System.nanoTime();
        String session = arg(p, "session");
        String fun = arg(p, "fun");
        System.out.println("FUN " + session + " " + fun);
        String user = sessions.get(session);
        if (user == null) {
            throw new Fail(401, "Unknown session");
        }
        Matcher m = FUN.matcher(fun);
        if (!m.lookingAt()) {
            throw new Fail(404, "No answer for " + fun);
        }
        String component = m.group(1).trim();
        String service = m.group(2).trim();
        String method = m.group(3).trim();
        if (component.equals("FBK") && service.equals("JA_PWD") && method.equals("CHG")) {
            return trace(session, fun, start, -1, changePasswordFun(user, fun.substring(m.end())));
        }
        if (service.equals("B\u00a3SER_46") && method.equals("GEN.MSG")) {
            return trace(session, fun, start, -1, xml("<Feedback><Messages><Message Gravity=\"INFO\">"
                    + escape(part(fun.substring(m.end()), "Txt")) + "</Message></Messages></Feedback>"));
        }
        if (service.equals("JB_00_05") && method.equals("FIX.XML") && fun.contains("INPUT(")) {
            return trace(session, fun, start, -1, xml(fun.substring(fun.indexOf("INPUT(") + 6, fun.lastIndexOf(')'))));
        }
        if (component.equals("TRE") && service.equals("FIND_FILE")) {
            String path = part(fun.substring(m.end()), "1").replaceFirst("^[^;]*;[^;]*;", "");
            Path file = inside(data.resolve("files"), path.replace('\\', '/'));
            return trace(session, fun, start, -1, xml("<Tree Stato=\"" + (file != null && Files.isRegularFile(file) ? "OK" : "") + "\"/>"));
        }
        // the business system: the answer of its data folder
        long asked = System.nanoTime();
        Path file = inside(data.resolve("fun"), component, service, (method.isEmpty() ? "_" : method) + ".xml");
        if (file == null || !Files.isRegularFile(file)) {
            throw new Fail(404, "No answer for " + m.group().trim());
        }
        byte[] answer = Files.readAllBytes(file);
        return trace(session, fun, start, System.nanoTime() - asked, new Reply(XML, answer));
    }

    /**
     * Keeps the times (ms) of a FUN answered: the whole of it, and the business system's (as400,
     * in ns; negative for the FUNs the stand-in answers itself, whose id starts with I).
     */
    static Reply trace(String session, String fun, long start, long as400, Reply reply) {
        List<String> list = traces.computeIfAbsent(session, s -> new ArrayList<>());
        synchronized (list) {
            list.add("<Trace Id=\"" + (as400 < 0 ? "I" : "") + (list.size() + 1) + "\" Fun=\"" + escape(fun) + "\" Provider=\""
                    + (System.nanoTime() - start) / 1_000_000 + "\"" + (as400 < 0 ? "" : " As400=\"" + as400 / 1_000_000 + "\"") + "/>");
        }
        return reply;
    }

    static Reply traces(Map<String, String> p) {
        if (!sessions.containsKey(arg(p, "session"))) {
            throw new Fail(401, "Unknown session");
        }
        List<String> list = traces.getOrDefault(arg(p, "session"), new ArrayList<>());
        synchronized (list) {
            return xml("<Traces>" + String.join("", list) + "</Traces>");
        }
    }

    /** F(FBK;JA_PWD;CHG) P(OLD(old) NEW(new) CNF(confirm)): a Feedback with an INFO or ERROR message. */
    static Reply changePasswordFun(String user, String rest) throws IOException {
        String newPassword = part(rest, "NEW");
        String gravity = "ERROR";
        String text;
        if (!newPassword.equals(part(rest, "CNF"))) {
            text = "The new password and its confirmation differ";
        } else if (!changePassword(user, part(rest, "OLD"), newPassword)) {
            text = "Wrong old password";
        } else {
            gravity = "INFO";
            text = "Password changed";
        }
        return xml("<Feedback><Messages><Message Gravity=\"" + gravity + "\">" + escape(text)
                + "</Message></Messages></Feedback>");
    }

    static Reply echo(Map<String, String> p) throws InterruptedException {
        String sleep = arg(p, "sleep");
        Thread.sleep(Math.max(0, sleep.isEmpty() ? 0 : Long.parseLong(sleep.trim())));
        return new Reply("text/plain; charset=UTF-8", arg(p, "payload").getBytes(UTF_8));
    }

    static Reply password(Map<String, String> p) throws IOException {
        String user = arg(p, "user");
        if (user.isEmpty()) {
            user = sessions.getOrDefault(arg(p, "session"), "");
        }
        if (!changePassword(user, arg(p, "old"), arg(p, "new"))) {
            throw new Fail(400, "Wrong old password");
        }
        return xml("<Ok/>");
    }

    static Reply logout(Map<String, String> p) {
        sessions.remove(arg(p, "session"));
        traces.remove(arg(p, "session"));
        return xml("<Ok/>");
    }

    static Reply metadata() throws IOException {
        Path file = data.resolve("init.xml");
        if (!Files.isRegularFile(file)) {
            throw new Fail(404, "No init.xml");
        }
        return new Reply(XML, Files.readAllBytes(file));
    }

    static Reply upload(Map<String, String> p, InputStream body) throws IOException {
        String name = arg(p, "name");
        Path file = inside(data.resolve("files"), arg(p, "folder"), name);
        if (file == null || name.isEmpty()) {
            throw new Fail(400, "Bad file name " + name);
        }
        Files.createDirectories(file.getParent());
        try (body) {
            Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("UPLOAD " + file);
        return xml("<Ok/>");
    }

    static Reply file(Map<String, String> p) throws IOException {
        String name = arg(p, "name").replace('\\', '/');
        Path file = inside(data.resolve("files"), name);
        if (file == null) {
            throw new Fail(400, "Bad file name " + name);
        }
        if (!Files.isRegularFile(file)) {
            throw new Fail(404, "No file " + name);
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return new Reply(type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** The user of users.txt with this name, or null. */
    static synchronized User user(String name) throws IOException {
        for (String line : Files.readAllLines(data.resolve("users.txt"), UTF_8)) {
            User user = parseUser(line);
            if (user != null && user.name().equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** Sets the password (and clears the expired flag) when the old one is right; rewrites users.txt. */
    static synchronized boolean changePassword(String name, String oldPassword, String newPassword) throws IOException {
        Path file = data.resolve("users.txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(file, UTF_8));
        for (int i = 0; i < lines.size(); i++) {
            User user = parseUser(lines.get(i));
            if (user != null && user.name().equals(name)) {
                if (!user.password().equals(oldPassword)) {
                    return false;
                }
                lines.set(i, name + ":" + newPassword);
                Files.write(file, lines, UTF_8);
                return true;
            }
        }
        return false;
    }

    /** user:password or user:password:expired; null for blank lines and # comments. */
    static User parseUser(String line) {
        line = line.trim();
        int colon = line.indexOf(':');
        if (line.startsWith("#") || colon < 0) {
            return null;
        }
        String password = line.substring(colon + 1);
        boolean expired = password.endsWith(":expired");
        if (expired) {
            password = password.substring(0, password.length() - ":expired".length());
        }
        return new User(line.substring(0, colon), password, expired);
    }

    /** The value of NAME(value) in the text after a FUN's F(...), or "". */
    static String part(String text, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\(([^)]*)\\)").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** root/parts... or null when a part is absolute, holds a .. segment or is not a valid path. */
    static Path inside(Path root, String... parts) {
        try {
            Path path = root;
            for (String part : parts) {
                Path relative = Path.of(part);
                if (relative.isAbsolute()) {
                    return null;
                }
                for (Path segment : relative) {
                    if (segment.toString().equals("..")) {
                        return null;
                    }
                }
                path = path.resolve(relative);
            }
            path = path.normalize();
            return path.startsWith(root.normalize()) ? path : null;
        } catch (InvalidPathException e) {
            return null;
        }
    }

    static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    static Reply xml(String text) {
        return new Reply(XML, text.getBytes(UTF_8));
    }

    static Reply error(String text) {
        return xml("<Error>" + escape(text) + "</Error>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
