/*
 * Serves every request through one handler that routes on the path alone, so any Host name that
 * reaches this loopback port gets the same answers. The tables load once at start from
 * tab-separated files. Edition zips are rebuilt from their folders on each request, and the news
 * stand builds every zip just to report its size. Sign-in codes stay in memory from authorize
 * until token and are spent on first use. Recorded requests are kept per name and read back
 * through /_records/<name>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement for the newspaper's servers, on this machine's loopback over https. It does
 * their work from the data folder (publications.tsv, editions.tsv, users.tsv, covers/, logos/,
 * editions/): the news stand, edition look-up and zips, push registration, the sign-in provider
 * (OpenID Connect discovery, authorize, token, user info), the analytics collect endpoint, and the
 * reader SDK's own scripts. What it was told (devices, hits) is kept and shown under /_records/.
 * The user info never grants "dordator:all" unless a users file given by the tests says so.
 *
 * Usage: java LocalServer dataDir port keystore.p12 password [extraUsers.tsv]
 */
public class LocalServer {

    private static final String ID_HOST = "https://id.newspaper.example/connect";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final Path data;
    private final List<String[]> publications;
    private final List<String[]> editions;
    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> records = new ConcurrentHashMap<>();

    LocalServer(Path data, Path extraUsers) throws IOException {
        this.data = data;
        publications = table(data.resolve("publications.tsv"));
        editions = table(data.resolve("editions.tsv"));
        for (String[] user : table(data.resolve("users.tsv"))) users.put(user[0], user);
        if (extraUsers != null) for (String[] user : table(extraUsers)) users.put(user[0], user);
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = new LocalServer(Paths.get(args[0]), args.length > 4 ? Paths.get(args[4]) : null);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            keys.load(in, args[3].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[3].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        https.start();
        System.out.println("LocalServer on 127.0.0.1:" + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/_records/")) {
            json(ex, 200, array(records.getOrDefault(path.substring(10), Collections.emptyList()), true));
        } else if (path.equals("/api/json/retrieve_newsstand/v1")) {
            json(ex, 200, newsstand());
        } else if (path.equals("/api/json/retrieve_issue/v1")) {
            String id = field(body, "edition_id");
            json(ex, edition(id) == null ? 404 : 200, edition(id) == null ? "{\"error\":\"unknown edition\"}"
                    : "{\"file\":\"https://newsapp.example/editions/" + id + ".zip\"}");
        } else if (path.startsWith("/editions/") || path.startsWith("/uploads/") && path.endsWith(".zip")) {
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".zip", "");
            if (edition(id) == null || zip(edition(id)) == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else sendFile(ex, zip(edition(id)));
        } else if (path.startsWith("/covers/") || path.startsWith("/logos/") || path.startsWith("/uploads/")) {
            Path file = data.resolve(path.startsWith("/logos/") ? "logos" : "covers").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/registerDevice") || path.endsWith("/removeDevice")) {
            String token = field(body, "deviceToken");
            boolean ok = token != null && !token.isEmpty();
            if (ok) {
                boolean register = path.endsWith("/registerDevice");
                record("devices", "{\"action\":\"" + (register ? "register" : "remove") + "\",\"deviceToken\":\"" + esc(token)
                        + "\",\"publications\":" + array(list(body, "publications"), false) + ",\"categories\":" + array(list(body, "categories"), false) + "}");
            }
            json(ex, 200, "{\"success\":" + ok + "}");
        } else if (path.equals("/connect/.well-known/openid-configuration")) {
            json(ex, 200, "{\"issuer\":\"" + ID_HOST + "\",\"authorization_endpoint\":\"" + ID_HOST + "/authorize\",\"token_endpoint\":\""
                    + ID_HOST + "/token\",\"userinfo_endpoint\":\"" + ID_HOST + "/me\",\"jwks_uri\":\"" + ID_HOST + "/jwks\","
                    + "\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"],"
                    + "\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\",\"email\",\"profile\",\"swm:subscription\"]}");
        } else if (path.equals("/connect/authorize")) {
            authorize(ex);
        } else if (path.equals("/connect/token")) {
            token(ex, query(body));
        } else if (path.equals("/connect/me")) {
            userInfo(ex);
        } else if (path.equals("/collect")) {
            record("hits", "\"" + esc(ex.getRequestURI().getRawQuery()) + "\"");
            send(ex, 200, "image/gif", new byte[0]);
        } else if (path.endsWith("/retrieve_latest.php")) {
            record("feeds", "\"" + esc(body) + "\"");
            json(ex, 200, latest());
        } else if (path.endsWith("/retrieve_issue.php")) {
            String id = field(body, "id");
            json(ex, 200, edition(id) == null ? "{\"result\":0}" : "{\"result\":1,\"file\":\"" + id + ".zip\"}");
        } else {
            send(ex, 404, "text/plain", ("no such page on " + host).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The app's news stand: every publication with its editions, dated back from today.
     */
    private String newsstand() {
        StringBuilder pubs = new StringBuilder();
        for (String[] p : publications) {
            StringBuilder eds = new StringBuilder();
            for (String[] e : editions) {
                if (!e[1].equals(p[0])) continue;
                String date = date(e).format(APP_DATE) + "T00:00+0800";
                eds.append(eds.length() == 0 ? "" : ",").append("{\"editionID\":\"").append(e[0]).append("\",\"name\":\"").append(esc(p[1]))
                        .append("\",\"version\":").append(e[4]).append(",\"coverURL\":\"https://publisher.example/covers/")
                        .append(e[5].replace(".png", "_small.png")).append("\",\"description\":\"\",\"isSubscriptionContent\":true,\"pageCount\":")
                        .append(pages(e)).append(",\"filesize\":").append(size(e) / 1000000.0).append(",\"publicationDate\":\"").append(date)
                        .append("\",\"releaseDate\":\"").append(date).append("\"}");
            }
            pubs.append(pubs.length() == 0 ? "" : ",").append("{\"publicationInfo\":{\"code\":\"").append(p[0]).append("\",\"name\":\"").append(esc(p[1]))
                    .append("\",\"type\":\"").append(p[2]).append("\",\"section\":\"").append(esc(p[3]))
                    .append("\",\"phone\":\"\",\"email\":\"\",\"weburl\":\"https://newspaper.example\",\"logourl\":\"https://publisher.example/logos/")
                    .append(p[4]).append("\",\"copyright\":\"\",\"isAvailable\":true},\"editions\":[").append(eds).append("]}");
        }
        return "{\"appinfo\":{\"library_download_limit\":\"5\",\"android\":{\"app_build\":\"202207221\",\"app_version\":\"2.0.40\","
                + "\"app_store_url\":\"https://play.google.com/store/apps/details?id=com.dordator\",\"support_email\":\"support@newsapp.example\"}},"
                + "\"publishers\":[{\"publications\":[" + pubs + "]}]}";
    }

    /**
     * The reader SDK's feed: the editions as issues, newest first.
     */
    private String latest() {
        List<String> issues = new ArrayList<>();
        for (String[] e : editions) {
            LocalDate d = date(e);
            issues.add("{\"issue\":{\"id\":\"" + e[0] + "\",\"cover\":\"" + e[5] + "\",\"pages\":\"" + pages(e) + "\",\"size\":\""
                    + (size(e) / 1024) + " KB\",\"date\":\"" + d + "\",\"displaydate\":\""
                    + d.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)) + "\",\"version\":" + e[4] + "}}");
        }
        return "{\"result\":\"1\",\"issues\":[" + String.join(",", issues) + "]}";
    }

    /**
     * The browser's part of sign-in: the user (login_hint, else the first one) signs in, and the
     * browser is sent back to the app with a code.
     */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // Signs a user in without asking for any credential, unlike a real OpenID Connect
        // provider; an unknown or missing login_hint falls back to the first user loaded,
        // users.tsv before the extra file.
        String user = users.containsKey(q.get("login_hint")) ? q.get("login_hint") : users.keySet().iterator().next();
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{user, q.getOrDefault("nonce", "")});
        // redirect_uri is used as given and not checked against a registered one as a real
        // provider would; the code is appended after a "?" even when that URI already has a query.
        String location = q.get("redirect_uri") + "?code=" + code + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : "");
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        // Only the code in the form is read: grant_type, client credentials, redirect_uri and any
        // PKCE verifier are ignored. Because remove takes the code out of the map, a second
        // exchange of the same code gets invalid_grant.
        String[] grant = codes.remove(form.getOrDefault("code", ""));
        if (grant == null) {
            json(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String sub = sub(grant[0]);
        String access = jwt("{\"iss\":\"" + ID_HOST + "\",\"sub\":\"" + sub + "\",\"email\":\"" + grant[0] + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}");
        String id = jwt("{\"iss\":\"" + ID_HOST + "\",\"sub\":\"" + sub + "\",\"aud\":\"" + CLIENT_ID + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600)
                + (grant[1].isEmpty() ? "" : ",\"nonce\":\"" + esc(grant[1]) + "\"") + "}");
        json(ex, 200, "{\"access_token\":\"" + access + "\",\"id_token\":\"" + id + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private void userInfo(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String email = null;
        try {
            // Reads the email straight from the payload of the bearer token without checking its
            // signature or expiry, as a real user-info endpoint would. substring(7) skips "Bearer
            // ", and any missing header or bad token ends up in the catch.
            String payload = new String(Base64.getUrlDecoder().decode(auth.substring(7).split("\\.")[1]), StandardCharsets.UTF_8);
            email = field(payload, "email");
        } catch (RuntimeException e) {
            // a missing or malformed token is refused below
        }
        String[] user = email == null ? null : users.get(email);
        if (user == null) {
            json(ex, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        json(ex, 200, "{\"sub\":\"" + sub(user[0]) + "\",\"email\":\"" + user[0] + "\",\"given_name\":\"" + esc(user[1]) + "\",\"family_name\":\""
                + esc(user[2]) + "\",\"name\":\"" + esc(user[1] + " " + user[2]) + "\",\"swm:subscription:entitlements\":\"" + esc(user[3])
                + "\",\"swm:subscription:occupant_id\":\"" + esc(user[4]) + "\"}");
    }

    /**
     * An edition's zip, built from its folder: every file under "editionID/", the folder's own
     * name in file names replaced by the edition's; null when the folder is missing.
     */
    private byte[] zip(String[] edition) {
        Path folder = data.resolve("editions").resolve(edition[2]);
        if (!Files.isDirectory(folder)) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (!Files.isRegularFile(file)) continue;
                String name = folder.relativize(file).toString().replace('\\', '/').replace(edition[2], edition[0]);
                zip.putNextEntry(new ZipEntry(edition[0] + "/" + name));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private int size(String[] edition) {
        byte[] zip = zip(edition);
        return zip == null ? 0 : zip.length;
    }

    private int pages(String[] edition) {
        try (Stream<Path> files = Files.list(data.resolve("editions").resolve(edition[2]).resolve("pagepng"))) {
            return (int) files.filter(f -> f.getFileName().toString().startsWith("s_Pg")).count();
        } catch (IOException e) {
            return 0;
        }
    }

    private String[] edition(String id) {
        for (String[] e : editions) if (e[0].equals(id)) return e;
        return null;
    }

    private static LocalDate date(String[] edition) {
        return LocalDate.now().minusDays(Long.parseLong(edition[3]));
    }

    private void record(String name, String line) {
        records.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(line);
    }

    private static String sub(String email) {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The third part is fixed text rather than a signature, though the header names RS256. The
     * jwks_uri that discovery advertises falls through to the 404 branch here, so a client that
     * verifies tokens cannot accept these.
     */
    private static String jwt(String claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString("local".getBytes(StandardCharsets.UTF_8));
    }

    private static List<String[]> table(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    /** A string field of a flat JSON object. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The strings of a JSON array field. */
    private static List<String> list(String json, String key) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (m.find()) {
            Matcher item = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(m.group(1));
            while (item.find()) values.add(item.group(1));
        }
        return values;
    }

    private static String array(List<String> items, boolean raw) {
        List<String> out = new ArrayList<>();
        synchronized (items) {
            for (String item : items) out.add(raw ? item : "\"" + esc(item) + "\"");
        }
        return "[" + String.join(",", out) + "]";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * A download: from the start, or from the offset a "Range: bytes=N-" header asks for, sent at
     * about 20 KB/s as over a slow connection, so that it can be paused.
     */
    private static void sendFile(HttpExchange ex, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open-ended "bytes=N-" form is honoured: any other Range sends the whole file
        // with 200. A start at or past the end also restarts from 0 instead of answering 416; for
        // a 5000-byte zip, "bytes=6000-" gives all 5000 bytes.
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from >= file.length) from = 0;
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            // Writes 1024-byte chunks with a 50 ms sleep between them, about 20 KB/s, so a 1 MB
            // zip takes close to a minute.
            for (int i = from; i < file.length; i += 1024) {
                out.write(file, i, Math.min(1024, file.length - i));
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
