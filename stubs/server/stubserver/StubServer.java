/*
 Replacement server (stand-in, not the real service): one HTTPS server on this machine for every
 server the app and its SDKs call: the site directory (/v2/sites/getendpoints/...), the cloud API
 (/v2/...), the legacy API (/easycode/*.php, /portal/...) and any family added beside them. State
 lives in memory (State). The TLS certificate is made at start with the JDK's keytool, for
 "localhost" and 127.0.0.1; trustThisServer() makes this JVM trust it.

 Run: mvn -o -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
      [-Dexec.args="--port 8443 --data sites.json --keystore stubserver.p12"]
 A run of the app trusts it with -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=stubserver
 and points its hosts here with -Dselteno.host=localhost:<port>.
*/
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class StubServer {

    /** A group of routes kept in a file of its own; it registers them in register(). */
    public interface Family {
        void register(StubServer server);
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /**
     The route families this server serves. A new family is a class implementing Family in its
     own file under stubs/server, named on one line here.
    */
    static List<Family> families() {
        return new ArrayList<>(Arrays.asList(
                new DirectoryRoutes(),
                new CloudRoutes(),
                new LegacyRoutes()
                // lock SDK backend (/mobile/...): its own file, one line here
                , new MobileRoutes()
                , new ConfigRoutes()
                , new AccessRoutes()
                , new SettingsRoutes()
                , new UnitActivityRoutes()
                , new TsmRoutes()
        ));
    }

    private static final String PASSWORD = "stubserver";
    private static StubServer shared;

    private final State state = new State();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpsServer server;
    private SSLContext sslContext;
    private X509TrustManager trustManager;

    public State state() {
        return state;
    }

    /**
     Adds a route. path is exact ("/easycode/site_key.php") or, ending in "/", a prefix
     ("/v2/sites/getendpoints/": call.rest() is what follows it). method "*" takes every method.
     The longest matching path wins.
    */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port) with every family registered. */
    public StubServer start(int port) throws Exception {
        return start(port, null);
    }

    /** As start(port), keeping the key store in the given file (made there if absent). */
    public StubServer start(int port, File keystore) throws Exception {
        for (Family family : families()) family.register(this);
        makeSslContext(keystore);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app's host settings point at: "localhost:port". */
    public String host() {
        return "localhost:" + port();
    }

    /** The base URL the directory hands out for the sites it holds. */
    public String baseUrl() {
        return "https://" + host();
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    /** Trusts this server's certificate alone (for clients such as OkHttp that take a socket factory and trust manager). */
    public X509TrustManager trustManager() {
        return trustManager;
    }

    /** Makes HttpsURLConnection (Volley's HurlStack) in this JVM trust this server's certificate. */
    public void trustThisServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     For tests: one server per JVM (class loader), started on first use, trusted, and every host
     the app names pointed at it (the "selteno.host" setting of com.selteno.utils.HostSettings).
    */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = new StubServer().start(0);
            shared.trustThisServer();
            System.setProperty("selteno.host", shared.host());
        }
        return shared;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            Handler handler = find(call);
            reply = handler == null ? Reply.text(404, "No route for " + call.method + " " + call.path) : handler.handle(call);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Handler find(Call call) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String method = e.getKey().substring(0, e.getKey().indexOf(' '));
            String path = e.getKey().substring(method.length() + 1);
            if (!method.equals("*") && !method.equals(call.method)) continue;
            boolean match = path.endsWith("/") ? call.path.startsWith(path) : call.path.equals(path);
            if (match && path.length() > bestLength) {
                best = e.getValue();
                bestLength = path.length();
                call.rest = path.endsWith("/") ? call.path.substring(path.length()) : "";
            }
        }
        return best;
    }

    // A key pair and self-signed certificate for localhost/127.0.0.1, made by the JDK's keytool.
    private void makeSslContext(File keystore) throws Exception {
        File store = keystore;
        if (store == null) {
            store = File.createTempFile("stubserver", ".p12");
            store.delete();
            store.deleteOnExit();
        }
        if (!store.exists()) generateKeyStore(store);
        makeKeyStoreContext(store);
    }

    private static void generateKeyStore(File store) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "EC",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private void makeKeyStoreContext(File store) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** One request: method, path, what follows the route's prefix, headers, query and form fields, body. */
    public static class Call {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;
        String rest = "";

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.body = new String(body, StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(this.body);
        }

        /** The path after the route's prefix, still URL-encoded. */
        public String rest() {
            return rest;
        }

        /** The i-th "/"-separated, URL-decoded part of rest() ("" when absent). */
        public String restPart(int i) {
            String[] parts = rest.split("/", -1);
            return i < parts.length ? decode(parts[i]) : "";
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A form or query field, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) params.put(decode(pair), "");
                else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type, extra headers, body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        File keystore = new File("target/stubserver.p12");
        StubServer server = new StubServer();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--keystore")) keystore = new File(args[i + 1]);
            if (args[i].equals("--data")) server.state.load(new String(Files.readAllBytes(new File(args[i + 1]).toPath()), StandardCharsets.UTF_8));
        }
        server.start(port, keystore);
        System.out.println("Stub server on " + server.baseUrl() + "; key store " + keystore.getAbsolutePath()
                + " (password " + PASSWORD + "); point the app's hosts here: -Dselteno.host=" + server.host());
        Thread.currentThread().join();
    }
}
