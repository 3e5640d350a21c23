// Stand-in for the servers behind the fixed https:// hosts that the code calls, none of which can
// be reached here: the Link service (authorization, trigger resolver, QR resolver domains, icon
// repository), the detection vendor's resolver, and the web pages that payoffs link to.
// It listens on 127.0.0.1:443 and answers by the Host header from the data files in stubs/server/
// (payoffs.json, qr_resolver_domains.json, icons.json, pages/). A setting points the names at it:
// stubs/server/hosts through -Djdk.net.hosts.file, and the trust store that the build makes with
// keytool (beside the server's key store, server.p12) through -Djavax.net.ssl.trustStore.
// The Link authorization is a licence check and the vendor's resolver a paid-account check: both
// always refuse (401).
package com.hp.linkreadersdk.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final File DATA = new File(System.getProperty("user.dir"), "stubs/server");
    private static final Set<String> LINK = Set.of("mylinks.linkcreationstudio.com");
    private static final Set<String> ICONS = Set.of("www.linkcreationstudio.com");
    private static final Set<String> RESOLVERS = Set.of("resolve.livepaperapi.com", "stage.resolve.livepaperapi.com");
    private static final Set<String> VENDOR = Set.of("resolver.vendor.example", "labs-resolver.vendor.example",
            "resolver.example", "labs-resolver.example");

    private static HttpsServer server;
    private static final Map<String, List<Headers>> requests = new ConcurrentHashMap<>();

    /**
     * Starts the stand-in on 127.0.0.1:443, once per JVM: later calls return at once. Call it
     * before anything reaches the named hosts (a test's @Before, a host's start).
     */
    public static void start() {
        call("startHere");
    }

    /** Stops it: its hosts can't be reached until the next start(). */
    public static void stop() {
        call("stopHere");
    }

    /** The request headers of every request so far to "METHOD /path" (no query), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Headers> requests(String methodAndPath) {
        return (List<Headers>) call("requestsHere", methodAndPath);
    }

    /** The named header of the last request to "METHOD /path" (no query). */
    public static String lastHeader(String methodAndPath, String name) {
        List<Headers> all = requests(methodAndPath);
        return all.get(all.size() - 1).getFirst(name);
    }

    // Robolectric loads test classes anew in each sandbox; the copy that the test runner's class
    // loader holds is the one per JVM, so every call goes to it.
    private static Object call(String name, String... args) {
        try {
            Class<?> home = Class.forName(StandInServer.class.getName(), true, RobolectricTestRunner.class.getClassLoader());
            Method method = home.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
            method.setAccessible(true);
            return method.invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void startHere() throws Exception {
        if (server != null) {
            return;
        }
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set: run through Maven (surefire's argLine)");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(new File(trustStore).getParentFile(), "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = bind();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
    }

    // Another build on this machine may hold the port for a while: wait for it, within bounds.
    private static HttpsServer bind() throws Exception {
        for (long end = System.currentTimeMillis() + 180_000; ; Thread.sleep(500)) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    private static synchronized void stopHere() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static List<Headers> requestsHere(String methodAndPath) {
        return requests.getOrDefault(methodAndPath, List.of());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            requests.computeIfAbsent(exchange.getRequestMethod() + " " + path, key -> new CopyOnWriteArrayList<>()).add(exchange.getRequestHeaders());

            if (VENDOR.contains(host) || LINK.contains(host) && path.equals("/auth/v2/authorize_app")) {
                send(exchange, 401, null, null);
            } else if (LINK.contains(host) && path.equals("/qr_resolver_domains")) {
                send(exchange, 200, "application/json", read("qr_resolver_domains.json"));
            } else if (ICONS.contains(host) && path.equals("/icons")) {
                byte[] icons = read("icons.json");
                exchange.getResponseHeaders().set("ETag", etag(icons));
                send(exchange, 200, "application/json", icons);
            } else if (RESOLVERS.contains(host) && path.equals("/resolver/resolve") && query != null && query.startsWith("triggerid=")) {
                // the trigger id is all that follows "triggerid=": a QR code's whole text may be one
                JsonElement payoff = JsonParser.parseString(new String(read("payoffs.json"), StandardCharsets.UTF_8))
                        .getAsJsonObject().get(query.substring("triggerid=".length()));
                if (payoff == null) {
                    send(exchange, 404, null, null);
                } else {
                    send(exchange, 200, "application/json", ("{\"payoff\":" + payoff + "}").getBytes(StandardCharsets.UTF_8));
                }
            } else if (LINK.contains(host) || ICONS.contains(host) || RESOLVERS.contains(host)) {
                send(exchange, 404, null, null);
            } else {
                page(exchange, path);
            }
        }
    }

    // Any other host serves the pages folder; a path without its extension names the one file
    // there of that name with an extension (as a web server's content negotiation does).
    private static void page(HttpExchange exchange, String path) throws IOException {
        File pages = new File(DATA, "pages").getCanonicalFile();
        File file = new File(pages, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
        if (!file.toPath().startsWith(pages.toPath())) {
            send(exchange, 404, null, null);
            return;
        }
        if (!file.isFile()) {
            File[] named = file.getParentFile().listFiles((dir, name) -> name.startsWith(file.getName() + "."));
            if (named == null || named.length != 1) {
                send(exchange, 404, null, null);
                return;
            }
            page(exchange, path + named[0].getName().substring(file.getName().length()));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String etag(byte[] body) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, body == null || head ? -1 : body.length);
        if (body != null && !head) {
            exchange.getResponseBody().write(body);
        }
    }
}
