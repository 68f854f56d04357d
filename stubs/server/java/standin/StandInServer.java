// Stand-in for the outside services the app talks to (blog XML-RPC, FC2 ID sign-up, ranking, support
// form, Twitter), used in tests only. One JDK HttpServer (port 80) and HttpsServer
// (port 443) on 127.0.0.1; the test JVM maps the hosts with -Djdk.net.hosts.file=stubs/hosts.
// Start: StandInServer.start() from a test, or
//   javac -d /tmp/standin $(find stubs/server -name '*.java') && java -cp /tmp/standin standin.StandInServer
// The HTTPS key store is made before the tests with:
//   keytool -genkeypair -keystore target/standin.jks -storepass standin -keypass standin -alias standin
//     -keyalg RSA -keysize 2048 -validity 3650 -dname CN=blog.fc2.com
//     -ext SAN=dns:blog.fc2.com,dns:blog.example,dns:fc2blog.net,dns:id.fc2.com,dns:secure.id.fc2.com,dns:api.twitter.com,dns:upload.twitter.com,dns:form.support.example
// and trusted with -Djavax.net.ssl.trustStore=target/standin.jks -Djavax.net.ssl.trustStorePassword=standin.
// System properties: standin.seed (stubs/server/seed.txt), standin.keystore (target/standin.jks),
// standin.storepass (standin), standin.httpPort (80), standin.httpsPort (443).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static StandInServer running;

    final Store store = new Store();
    private final BlogService blog = new BlogService(store);
    private final WebApi web = new WebApi(store);
    private final Twitter twitter = new Twitter(store);
    private HttpServer http;
    private HttpsServer https;

    private StandInServer() { }

    /** Starts the server once per JVM (seeded) and returns the running instance. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        StandInServer s = new StandInServer();
        try {
            System.setProperty("java.awt.headless", "true");
            s.reset();
            s.listen();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        running = s;
        return s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server running");
        new CountDownLatch(1).await();
    }

    /** Drops all state and reloads the seed file. */
    public void reset() {
        try {
            store.load(System.getProperty("standin.seed", "stubs/server/seed.txt"));
        } catch (Exception e) {
            throw new IllegalStateException("seed: " + e, e);
        }
    }

    private void listen() throws Exception {
        // Listens where stubs/hosts points the app's hosts (127.0.0.1 as committed).
        InetAddress address = System.getProperty("jdk.net.hosts.file") != null
                ? InetAddress.getByName("blog.fc2.com") : InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("standin.httpPort", 80)), 64);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
        File ks = new File(System.getProperty("standin.keystore", "target/standin.jks"));
        if (ks.exists()) {
            char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(ks, pass), pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("standin.httpsPort", 443)), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", this::exchange);
            https.setExecutor(http.getExecutor());
        } else {
            System.err.println("stand-in: no key store at " + ks + ", HTTPS not started");
        }
        // Started from a daemon thread so that the dispatcher threads are daemons too.
        Thread starter = new Thread(() -> { http.start(); if (https != null) https.start(); });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---- read access for tests (copies taken under the store lock) ----

    public Store.Blog blog(String blogId) { synchronized (store) { return store.blogs.get(blogId); } }
    public List<Store.Entry> entries(String blogId) { synchronized (store) { return BlogService.sorted(of(store.entries, blogId)); } }
    public List<Store.Category> categories(String blogId) { synchronized (store) { return of(store.categories, blogId); } }
    public List<Store.Comment> comments(String blogId) { synchronized (store) { return of(store.comments, blogId); } }
    public List<Store.Trackback> trackbacks(String blogId) { synchronized (store) { return of(store.trackbacks, blogId); } }
    public List<Store.Media> media(String blogId) { synchronized (store) { return of(store.media, blogId); } }
    public List<Store.Inquiry> inquiries() { synchronized (store) { return new ArrayList<>(store.inquiries); } }
    public List<Store.Tweet> tweets() { synchronized (store) { return new ArrayList<>(store.tweets); } }
    /** blog_id -> last status (1 on, 2 off) sent by the Twitter-user ping. */
    public Map<String, String> twitterPings() { synchronized (store) { return new LinkedHashMap<>(store.twitterPings); } }
    /** One line per request: "METHOD host/path" and "xmlrpc method.name". */
    public List<String> requests() { synchronized (store) { return new ArrayList<>(store.requests); } }

    private static <T> List<T> of(List<T> all, String blogId) {
        List<T> l = new ArrayList<>();
        for (T t : all) {
            try {
                if (blogId.equals(t.getClass().getField("blogId").get(t))) l.add(t);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return l;
    }

    // ---- HTTP plumbing ----

    static final class Req {
        String method, host, path, query, contentType, authorization;
        byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String param(String name) { String v = params.get(name); return v == null ? "" : v; }
    }

    static final class Res {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res of(int status, String type, String body) {
            Res r = new Res();
            r.status = status;
            r.type = type;
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void exchange(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getRawPath();
            r.query = ex.getRequestURI().getRawQuery();
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            r.body = readAll(ex.getRequestBody());
            form(r.params, r.query);
            if (r.contentType.startsWith("multipart/form-data")) {
                multipart(r);
            } else if (!r.path.equals("/xmlrpc.php")) {
                form(r.params, new String(r.body, StandardCharsets.ISO_8859_1));
            }
            synchronized (store) {
                store.requests.add(r.method + " " + r.host + r.path);
            }
            Res res;
            try {
                res = route(r);
            } catch (Exception e) {
                res = Res.of(500, "text/plain", "stand-in error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(res.body);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /**
     * A single listener answers for all the mapped host names and picks the service from the Host
     * header and the path, whereas the real blog, ID, ranking, support and Twitter services are
     * separate servers.
     */
    private Res route(Req r) throws Exception {
        if (r.host.endsWith("twitter.com")) return twitter.handle(r);
        if (r.host.startsWith("blog-imgs-")) return web.image(r);
        switch (r.path) {
        case "/xmlrpc.php":
            // The XML-RPC reply goes out labelled application/json, whereas the XML-RPC
            // specification has servers answer with Content-Type text/xml.
            return Res.of(200, "application/json; charset=utf-8", blog.handle(r.body));
        case "/register_api.php": case "/signup_api.php":
            return web.signup(r);
        case "/api/blogranking.php":
            return web.ranking(r);
        case "/api/twitter_smartphone_application.php":
            return web.ping(r);
        default:
            return r.path.startsWith("/form_cell") ? web.support(r) : Res.of(404, "text/plain", "not found");
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** a=b&c=d (percent-encoded UTF-8) into map; later values win. */
    static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into params (UTF-8), parts with a filename into files. */
    static void multipart(Req r) {
        String b = r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] body = r.body, delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) r.files.put(name, content);
            else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
