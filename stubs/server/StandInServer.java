// Stand-in for the servers the app talks to (https://ads.example/, https://consent.example:8081/ and
// the store page at http://play.google.com/), which can't be reached here. One local HTTP server on
// 127.0.0.1, port -Dhttp.proxyPort; with -Dhttp.proxyHost=127.0.0.1 the app's requests arrive here as
// proxy requests and are told apart by their Host header. HTTPS requests come as CONNECT to port
// -Dhttps.proxyPort: the tunnel's TLS is served with the key in -Djavax.net.ssl.trustStore (a
// stand-in certificate for these hosts that the build makes) and the requests inside are handed to
// the HTTP server. It serves only the data it is given and records what is posted to it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInServer {
    private static final String ADS_HOST = "ads.example";
    private static final String CONSENT_HOST = "consent.example";
    private static final String STORE_HOST = "play.google.com";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private static final Map<String, String> ads = new ConcurrentHashMap<>();
    private static final Map<String, String[]> storeListings = new ConcurrentHashMap<>();
    private static final List<String> posted = new CopyOnWriteArrayList<>();
    private static volatile String consentJson;
    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server on 127.0.0.1, port -Dhttp.proxyPort; does nothing when it runs already. */
    public static synchronized void start() {
        if (server != null)
            return;
        Integer port = Integer.getInteger("http.proxyPort");
        if (port == null)
            throw new IllegalStateException("-Dhttp.proxyPort is not set");
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        try {
            startTls(port);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot serve TLS", e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes its daemon status from the thread that starts it:
        // start it from a daemon thread so that a running server never keeps the JVM alive.
        Thread starter = new Thread(server::start, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void startTls(int httpPort) throws IOException, GeneralSecurityException {
        Integer port = Integer.getInteger("https.proxyPort");
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (port == null || store == null)
            throw new IllegalStateException("-Dhttps.proxyPort or -Djavax.net.ssl.trustStore is not set");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(store).toPath())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client, tls, httpPort));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Answers one CONNECT, then relays the requests inside its TLS to the HTTP server and back. */
    private static void tunnel(Socket client, SSLContext tls, int httpPort) {
        try (Socket proxied = client; Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), httpPort)) {
            // The CONNECT request ends with an empty line; TLS starts only after the answer.
            InputStream in = proxied.getInputStream();
            int ends = 0, b;
            while (ends < 4 && (b = in.read()) >= 0)
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            proxied.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(proxied, null, proxied.getPort(), false);
            secure.setUseClientMode(false);
            daemon(() -> relay(plain, secure));
            relay(secure, plain);
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in-tls");
        thread.setDaemon(true);
        thread.start();
    }

    /** Forgets all served data and recorded posts. */
    public static void reset() {
        ads.clear();
        storeListings.clear();
        posted.clear();
        consentJson = null;
    }

    /** GET http://ads.example/app/getAds?appKey=APP_KEY answers json. */
    public static void serveAds(String appKey, String json) {
        ads.put(appKey, json);
    }

    /** GET http://consent.example:8081/consent/privacy-policy answers json. */
    public static void serveConsent(String json) {
        consentJson = json;
    }

    /** GET http://play.google.com/store/apps/details?id=PACKAGE_NAME answers a page with version and date. */
    public static void serveStoreListing(String packageName, String version, String date) {
        storeListings.put(packageName, new String[]{version, date});
    }

    /** The bodies posted to /consent/policy-button so far, oldest first. */
    public static List<String> postedChoices() {
        return new ArrayList<>(posted);
    }

    /**
     * Serves what dir holds: consent.json, ads/APP_KEY.json and store/PACKAGE_NAME.txt (one line
     * "version|date"). Missing files are skipped.
     */
    public static void loadFrom(File dir) {
        File consent = new File(dir, "consent.json");
        if (consent.isFile())
            serveConsent(read(consent));
        File[] adFiles = new File(dir, "ads").listFiles((d, name) -> name.endsWith(".json"));
        if (adFiles != null) {
            for (File file : adFiles)
                serveAds(baseName(file), read(file));
        }
        File[] storeFiles = new File(dir, "store").listFiles((d, name) -> name.endsWith(".txt"));
        if (storeFiles != null) {
            for (File file : storeFiles) {
                String line = read(file).trim();
                int bar = line.indexOf('|');
                if (bar < 0)
                    throw new IllegalArgumentException(file + ": expected one line \"version|date\"");
                serveStoreListing(baseName(file), line.substring(0, bar), line.substring(bar + 1));
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = hostOf(exchange);
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            boolean get = "GET".equals(method);
            // ads.example and consent.example answer only https: requests from the TLS tunnel
            // carry a path alone, plain proxy requests the whole http URL.
            boolean secure = uri.getScheme() == null;
            if (get && secure && ADS_HOST.equals(host) && "/app/getAds".equals(path)) {
                String appKey = queryParameter(uri.getRawQuery(), "appKey");
                String json = appKey == null ? null : ads.get(appKey);
                if (json != null)
                    send(exchange, 200, JSON, json);
                else
                    notFound(exchange);
            } else if (get && secure && CONSENT_HOST.equals(host) && "/consent/privacy-policy".equals(path)) {
                String json = consentJson;
                if (json != null)
                    send(exchange, 200, JSON, json);
                else
                    notFound(exchange);
            } else if ("POST".equals(method) && secure && CONSENT_HOST.equals(host) && "/consent/policy-button".equals(path)) {
                posted.add(readBody(exchange));
                exchange.sendResponseHeaders(204, -1);
            } else if (get && STORE_HOST.equals(host) && "/store/apps/details".equals(path)) {
                String id = queryParameter(uri.getRawQuery(), "id");
                String[] listing = id == null ? null : storeListings.get(id);
                if (listing != null)
                    send(exchange, 200, HTML, storePage(listing[0], listing[1]));
                else
                    notFound(exchange);
            } else {
                notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            return "";
        int colon = host.lastIndexOf(':');
        if (colon > host.lastIndexOf(']'))
            host = host.substring(0, colon);
        return host.toLowerCase(Locale.ROOT);
    }

    private static String queryParameter(String rawQuery, String name) throws IOException {
        if (rawQuery == null)
            return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, "UTF-8").equals(name))
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static String storePage(String version, String date) {
        return "<!DOCTYPE html>\n<html><body>\n"
                + "<div itemprop=\"softwareVersion\">" + escape(version) + "</div>\n"
                + "<div itemprop=\"datePublished\">" + escape(date) + "</div>\n"
                + "</body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "not found");
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }
}
