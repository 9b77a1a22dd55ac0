// A small stand-in for the app's own server, written from the app's callers, for runs and tests on
// this machine: it issues tokens, serves the JSON content store, zips its lessons/ tree and refuses every serial.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    private static final List<String> CALLS = List.of("texten", "categories", "categorieslessons", "catalog", "lessons",
            "start", "settings", "update", "gettokenfcm", "seriall");

    public int versionint;

    private final Path store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> firstSeen = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    private AppServer(int port, String storeDir) throws IOException {
        store = Paths.get(storeDir);
        Matcher m = Pattern.compile("\"versionint\"\\s*:\\s*(\\d+)").matcher(Files.readString(store.resolve("settings.json")));
        versionint = m.find() ? Integer.parseInt(m.group(1)) : 0;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static AppServer start(int port, String storeDir) throws IOException {
        return new AppServer(port, storeDir);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/server/store").url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        if (path.startsWith("/api/v1.0/")) {
            String json = api(path.substring(10), ex);
            body = json == null ? null : json.getBytes(UTF_8);
        } else if (path.matches("/zip/[^/]+/[^/]+\\.zip")) {
            type = "application/zip";
            body = zip();
        } else if (path.equals("/docs/kita.apk")) {
            type = "application/vnd.android.package-archive";
            body = Files.readAllBytes(store.resolve("docs/kita.apk"));
        }
        int code = body == null ? 404 : 200;
        if (body == null) {
            type = "text/plain; charset=utf-8";
            body = "Nicht gefunden".getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private String api(String call, HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = Objects.toString(ex.getRequestURI().getRawQuery(), "") + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        if (call.equals("install")) {
            String date = firstSeen.computeIfAbsent(p.getOrDefault("systemid", ""),
                    id -> LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            String token = new BigInteger(130, random).toString(32);
            tokens.put(token, p.getOrDefault("systemid", ""));
            return "{\"success\":true,\"token\":\"" + token + "\",\"date_create\":\"" + date + "\",\"payed\":0,\"active\":0}";
        }
        if (!CALLS.contains(call) || call.equals("seriall") != ex.getRequestMethod().equals("POST")) return null;
        String systemid = tokens.get(p.getOrDefault("token", ""));
        if (systemid == null) return "{\"success\":false,\"error\":\"Ung\u00fcltiges Token\"}";
        switch (call) {
            case "settings":
                return "{\"success\":true,\"versionint\":" + versionint + "}";
            case "update":
                return "{\"success\":true,\"path\":\"" + url() + "/zip/content.zip\"}";
            case "gettokenfcm":
                pushTokens.put(systemid, p.getOrDefault("tokenfcm", ""));
                return "\"ok\"";
            case "seriall":
                return "{\"success\":true,\"status\":0}";
            case "texten":
                return list("texten", "texten");
            case "lessons":
            case "start":
                return list("lessons", call);
            case "catalog":
                String n = p.getOrDefault("abschnitt", "");
                return n.matches("\\d+") ? list("catalog", "catalog_" + n) : null;
            default:
                return list("catalog", call);
        }
    }

    private String list(String key, String file) throws IOException {
        Path f = store.resolve(file + ".json");
        return Files.isRegularFile(f) ? "{\"success\":true,\"" + key + "\":" + Files.readString(f).trim() + "}" : null;
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(store.resolve("lessons"))) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                boolean dir = Files.isDirectory(f);
                zip.putNextEntry(new ZipEntry(store.relativize(f).toString().replace('\\', '/') + (dir ? "/" : "")));
                if (!dir) Files.copy(f, zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
