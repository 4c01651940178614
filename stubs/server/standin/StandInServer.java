// Stand-in for the four servers the app calls (publisher.example, hlmag-api.example,
// magazine-server.example, cms.example): one server on 127.0.0.1, HTTP on port 80 and HTTPS on
// port 443, that stubs/hosts points those names at. HTTPS uses the key store that the build makes
// (the JVM's javax.net.ssl.trustStore), and a password is taken over HTTPS only. It answers from
// the plain files in stubs/data and keeps registered users and seen events in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private static final File DATA = new File("stubs/data");
    private static final String FILES = "http://publisher.example/HLMag/files/";
    private static HttpServer server;
    private static HttpsServer secure;
    private static final Map<String, String> users = new HashMap<>();
    private static final Set<String> seenEvents = new HashSet<>();

    /** Starts the server once; a later call, or one after another loader bound the port, does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{server, secure}) {
            s.createContext("/", StandInServer::handle);
            s.start();
        }
    }

    /** Stops the server, as when the servers cannot be reached. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            secure.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.containsKey("password") && !(exchange instanceof HttpsExchange)) {
                send(exchange, 403, new byte[0]);
            } else if (path.contains("/files/")) {
                File file = new File(DATA, name);
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            } else {
                Object body = answer(name, form);
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String name, Map<String, String> form) throws Exception {
        String username = form.get("username");
        switch (name) {
            case "getMagazine": {
                JSONArray magazines = new JSONArray();
                for (String[] m : rows("magazines.tsv")) {
                    magazines.put(new JSONObject().put("magazine_id", m[0]).put("magazine_title", m[1])
                            .put("issue_date", m[2]).put("magazine_cover", FILES + m[4]));
                }
                return magazines;
            }
            case "getMagazineSize": {
                long size = 0;
                for (String file : files(form.get("id"))) {
                    size += new File(DATA, file).length();
                }
                return new JSONObject().put("size", String.valueOf(size));
            }
            case "getMagazineDetails": {
                JSONArray pages = new JSONArray();
                String[] m = magazine(form.get("id"));
                for (String[] p : rows("pages.tsv")) {
                    if (m != null && p[1].equals(m[0])) {
                        pages.put(new JSONObject().put("magazine_id", m[0]).put("content", FILES + p[2])
                                .put("content_id", p[0]).put("manuscript", p[3]).put("magazine_cover", FILES + m[4])
                                .put("magazine_title", m[1]).put("issue_date", m[2]).put("filename", p[2])
                                .put("filename2", m[4]).put("description", m[3]));
                    }
                }
                return pages;
            }
            case "saveuser": {
                String password = form.get("password");
                String isError;
                synchronized (users) {
                    if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        isError = "1";
                    } else if (users.containsKey(username)) {
                        isError = "2";
                    } else {
                        users.put(username, password);
                        isError = "0";
                    }
                }
                return new JSONObject().put("IsError", isError);
            }
            case "updateNotif":
                synchronized (seenEvents) {
                    for (String[] e : rows("events.tsv")) {
                        seenEvents.add(username + "\t" + e[0]);
                    }
                }
                return "";
            case "getNewMagNotif":
                return counter("counter", rows("magazines.tsv").size());
            case "getNewEveNotif": {
                int unseen = 0;
                synchronized (seenEvents) {
                    for (String[] e : rows("events.tsv")) {
                        unseen += seenEvents.contains(username + "\t" + e[0]) ? 0 : 1;
                    }
                }
                return counter("counter1", unseen);
            }
            case "getNewVitNotif":
                return counter("counter2", rows("articles.tsv").size());
            case "getArticle": {
                JSONArray articles = new JSONArray();
                for (String[] a : rows("articles.tsv")) {
                    articles.put(new JSONObject().put("article_id", a[0]).put("title", a[1])
                            .put("issue_date", a[2]).put("issue_cover", FILES + a[3]));
                }
                return articles;
            }
            default:
                return null;
        }
    }

    private static JSONArray counter(String field, int count) throws Exception {
        return new JSONArray().put(new JSONObject().put(field, String.format("%02d", count)));
    }

    private static String[] magazine(String id) throws IOException {
        for (String[] m : rows("magazines.tsv")) {
            if (m[0].equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The cover and page files of one magazine. */
    private static List<String> files(String id) throws IOException {
        List<String> files = new ArrayList<>();
        String[] m = magazine(id);
        if (m != null) {
            files.add(m[4]);
            for (String[] p : rows("pages.tsv")) {
                if (p[1].equals(id)) {
                    files.add(p[2]);
                }
            }
        }
        return files;
    }

    /** The tab-separated rows of a data file, without its # comment lines. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
