// Replacement of the app's backend/content host for running it on this machine; this is its main
// class: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 and NTP on UDP 127.0.0.1:123, dispatching each
// request on its Host header and path to the handlers the other files of this folder register.
//
// System properties: stub.data (data directory, default stubs/server/data), stub.keystore (PKCS12,
// password "changeit", default target/stub-tls/server.p12), stub.http.port / stub.https.port /
// stub.ntp.port (defaults 80 / 443 / 123). Prints "STUB SERVER READY" once every listener is up.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs the HTTP, HTTPS and NTP listeners. main registers every handler before any listener starts.
 * For each HTTP exchange, the port is cut from the Host header and a Req is built, which parses
 * the query, a urlencoded body and multipart parts. dispatch then picks a route whose host matches
 * exactly. If no route matches, or the handler returns null, the answer is 404; an exception
 * becomes a 500 carrying the exception text. Routes live in a CopyOnWriteArrayList, so the pooled
 * request threads can read them without locking. A daemon thread answers NTP client packets, and
 * main then waits forever on a latch.
 */
public final class StubServer {

    /** One file part of a multipart body. */
    public static final class Part {
        public final String fileName, type;
        public final byte[] data;

        Part(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    /** One request as the handlers see it; params = query string plus a urlencoded or multipart body's text parts. */
    public static final class Req {
        public final String method, scheme, host, path, query;
        public final byte[] body;
        public final String contentType;
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        /** The file parts of a multipart body, by part name. */
        public final Map<String, Part> files = new LinkedHashMap<String, Part>();

        Req(String method, String scheme, String host, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            parseForm(query);
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            Matcher boundary = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (boundary.find()) parseMultipart(boundary.group(1));
        }

        private void parseMultipart(String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte: indices are byte offsets
            String delimiter = "\r\n--" + boundary;
            int at = s.startsWith(delimiter.substring(2)) ? -2 : s.indexOf(delimiter);
            while (at >= -2) {
                int start = at + delimiter.length();
                if (s.startsWith("--", start)) return;   // closing delimiter
                int headEnd = s.indexOf("\r\n\r\n", start);
                int next = headEnd < 0 ? -1 : s.indexOf(delimiter, headEnd + 4);
                if (next < 0) return;
                String head = s.substring(start, headEnd);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = attribute(head, "name"), fileName = attribute(head, "filename");
                if (name != null && fileName == null) {
                    add(name, new String(data, StandardCharsets.UTF_8));
                } else if (name != null) {
                    Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                    files.put(name, new Part(fileName, type.find() ? type.group(1) : null, data));
                }
                at = next;
            }
        }

        private static String attribute(String head, String key) {
            Matcher m = Pattern.compile("(?i)\\b" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
        }

        private void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<String>());
            l.add(v);
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** First value of a parameter, or null. */
        public String param(String name) {
            List<String> l = params.get(name);
            return l == null || l.isEmpty() ? null : l.get(0);
        }
    }

    /** One answer: status, content type, bytes. */
    public static final class Reply {
        public final int code;
        public final String type;
        public final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound(Req r) {
            return text(404, "not found: " + r.host + r.path + "\n");
        }
    }

    /** A handler answers a request, or returns null for "no such thing here" (404). */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String host, prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<Route>();

    /** Registers a handler for every path on host that starts with prefix; the longest prefix wins. */
    public static void route(String host, String prefix, Handler handler) {
        ROUTES.add(new Route(host.toLowerCase(Locale.ROOT), prefix, handler));
    }

    static Reply dispatch(Req req) {
        Route best = null;
        for (Route r : ROUTES) {
            if (r.host.equals(req.host) && req.path.startsWith(r.prefix)
                    && (best == null || r.prefix.length() > best.prefix.length())) {
                best = r;
            }
        }
        if (best == null) return Reply.notFound(req);
        try {
            Reply reply = best.handler.handle(req);
            return reply != null ? reply : Reply.notFound(req);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.text(500, "server error: " + e + "\n");
        }
    }

    private static void exchange(HttpExchange ex, String scheme) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            if (host.startsWith("[")) host = host.substring(0, host.indexOf(']') + 1);
            else if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req(ex.getRequestMethod(), scheme, host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"));
            Reply reply = dispatch(req);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equalsIgnoreCase(req.method);
            ex.sendResponseHeaders(reply.code, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
            if (!head && reply.body.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(reply.body);
            }
            System.err.println("stub " + req.method + " " + scheme + "://" + host + ex.getRequestURI()
                    + " -> " + reply.code + " (" + reply.body.length + " bytes)");
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- NTP

    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long NTP_UNIX_OFFSET = 2208988800L;

    /** Writes a 64-bit NTP timestamp for a Unix time in ms; the 32-bit seconds wrap into the next era (2036). */
    static void putTimestamp(byte[] buf, int off, long unixMillis) {
        long seconds = Math.floorDiv(unixMillis, 1000L) + NTP_UNIX_OFFSET;
        long fraction = (Math.floorMod(unixMillis, 1000L) << 32) / 1000L;
        long v = ((seconds & 0xFFFFFFFFL) << 32) | (fraction & 0xFFFFFFFFL);
        for (int k = 7; k >= 0; k--) {
            buf[off + k] = (byte) v;
            v >>>= 8;
        }
    }

    /** Builds the answer to one client packet (mode 3), or null if it is not one. */
    static byte[] ntpAnswer(byte[] req, int len, long receivedMillis) {
        if (len < 48) return null;
        int mode = req[0] & 7;
        if (mode != 3) return null;
        int version = (req[0] >> 3) & 7;
        if (version < 1 || version > 4) version = 4;
        byte[] out = new byte[48];
        out[0] = (byte) ((version << 3) | 4);     // LI 0, version of the request, mode 4 (server)
        out[1] = 1;                                // stratum 1: own reference clock
        out[2] = req[2];                           // poll interval echoed
        out[3] = (byte) -20;                       // precision about 1 microsecond
        // root delay 0 (bytes 4-7); root dispersion about 1 ms (bytes 8-11)
        out[10] = 0;
        out[11] = 0x41;
        out[12] = 'L'; out[13] = 'O'; out[14] = 'C'; out[15] = 'L';   // reference id
        putTimestamp(out, 16, receivedMillis);                          // reference time
        System.arraycopy(req, 40, out, 24, 8);                          // originate = client's transmit
        putTimestamp(out, 32, receivedMillis);                          // receive
        putTimestamp(out, 40, System.currentTimeMillis());              // transmit
        return out;
    }

    private static DatagramSocket startNtp(int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[512];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        long now = System.currentTimeMillis();
                        byte[] answer = ntpAnswer(p.getData(), p.getLength(), now);
                        if (answer != null) {
                            socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                        }
                        System.err.println("stub NTP " + p.getSocketAddress() + " -> " + (answer != null ? "mode 4" : "ignored"));
                    } catch (IOException e) {
                        if (!socket.isClosed()) e.printStackTrace();
                    }
                }
            }
        }, "stub-ntp");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    // ---------------------------------------------------------------- start

    static SSLContext tls(File keyStore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();   // settles the JDK's TLS set-up now
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File data = new File(System.getProperty("stub.data", "stubs/server/data"));
        File keyStore = new File(System.getProperty("stub.keystore", "target/stub-tls/server.p12"));
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        int ntpPort = Integer.getInteger("stub.ntp.port", 123);
        if (!data.isDirectory()) throw new IllegalStateException("data directory missing: " + data.getAbsolutePath());

        Content.register(data);
        Community.register();
        Coupons.register();
        Extras.register();

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 64);
        http.createContext("/", ex -> exchange(ex, "http"));
        http.setExecutor(Executors.newCachedThreadPool());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
        https.createContext("/", ex -> exchange(ex, "https"));
        https.setExecutor(Executors.newCachedThreadPool());

        startNtp(ntpPort);
        http.start();
        https.start();
        System.err.println("stub data " + data.getAbsolutePath() + ", key store " + keyStore.getAbsolutePath()
                + ", ports http " + httpPort + " https " + httpsPort + " ntp " + ntpPort);
        System.out.println("STUB SERVER READY");
        System.out.flush();
        new java.util.concurrent.CountDownLatch(1).await();   // serve until the process is stopped
    }
}
