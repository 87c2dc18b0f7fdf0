// Server stand-in (stubs/host): one HTTP server in the JVM on 127.0.0.1, reached through the JVM's proxy settings,
// standing in for the publisher's servers and the analytics servers. It takes plain proxy requests and CONNECT
// tunnels (TLS with stubs/host/standin.p12), prints "server> METHOD URL" for each request, and hands it to the
// routes of its host in order; the first non-null reply answers, else 404.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInServer {
    static final String KEYSTORE = "stubs/host/standin.p12";
    static final String PASSWORD = "standin";

    private static final Map<String, List<Route>> ROUTES = new ConcurrentHashMap<>();
    private static int sPort;
    private static boolean sRoutesInstalled;
    private static SSLContext sTls;

    private StandInServer() {
    }

    public static synchronized int start() {
        if (sPort != 0) return sPort;
        try {
            File store = new File(KEYSTORE).getAbsoluteFile();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            // the JDK's own TLS: under Robolectric the first provider is Conscrypt
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD.toCharArray());
            sTls = SSLContext.getInstance("TLS", "SunJSSE");
            sTls.init(kmf.getKeyManagers(), null, null);
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            sPort = server.getLocalPort();
            String port = String.valueOf(sPort);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            // the phone's default verifier checks the certificate's names; the JVM's refuses every name
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
            daemon(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        daemon(() -> serve(s, null));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            return sPort;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in: " + e, e);
        }
    }

    public static void route(String host, Route route) {
        ROUTES.computeIfAbsent(host.toLowerCase(Locale.ROOT), h -> new CopyOnWriteArrayList<>()).add(route);
    }

    /** Installs each area's routes once per JVM. */
    public static synchronized void installRoutes() {
        if (sRoutesInstalled) return;
        sRoutesInstalled = true;
        PlatformRoutes.install();
        AnalyticsRoutes.install();
        TraceRoutes.install();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        t.start();
    }

    /** Serves one connection; tunnelHost is set inside a CONNECT tunnel (https). */
    private static void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) return;
                String[] req = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
                }
                // Unlike a real proxy, CONNECT is not tunnelled onward: TLS ends here with the
                // keystore's certificate, and the inner requests are served locally under the
                // tunnel's host with its port removed.
                if (req[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket tls = (SSLSocket) sTls.getSocketFactory().createSocket(s, in, true);
                    tls.setUseClientMode(false);
                    serve(tls, req[1].replaceFirst(":\\d+$", ""));
                    return;
                }
                byte[] body = readBody(in, headers);
                URI uri = URI.create(req[1]);
                String scheme = tunnelHost != null ? "https" : uri.getScheme() != null ? uri.getScheme() : "http";
                String host = tunnelHost != null ? tunnelHost : uri.getHost() != null ? uri.getHost()
                        : String.valueOf(headers.get("Host")).replaceFirst(":\\d+$", "");
                Exchange ex = new Exchange(s.getInetAddress().getHostAddress(), req[0], scheme, host.toLowerCase(Locale.ROOT), uri.getRawPath(), uri.getRawQuery(), headers, body);
                System.out.println("server> " + ex.method + " " + ex.url());
                Reply reply = answer(ex);
                // The reason phrase is only OK below 400 and Error from 400 up, not the standard
                // phrase for each code.
                out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\nContent-Type: "
                        + reply.contentType + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("Connection"))) return;
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private static Reply answer(Exchange ex) {
        for (Route r : ROUTES.getOrDefault(ex.host, List.of())) {
            try {
                Reply reply = r.answer(ex);
                if (reply != null) return reply;
            } catch (Exception e) {
                e.printStackTrace();
                // A route that throws ends the search with a 500 carrying the exception text, so
                // later routes for that host are not tried.
                return Reply.status(500, String.valueOf(e));
            }
        }
        // Unlike a real proxy, nothing is forwarded: a host without routes, or whose routes all
        // return null, gets this 404.
        return Reply.status(404, "no route for " + ex.url());
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Only chunked or Content-Length bodies are read, and anything else counts as empty; chunk
        // extensions and trailers are dropped.
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(n));
            }
            for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) {
                // trailers
            }
        } else if (headers.containsKey("Content-Length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return sb.length() == 0 ? null : sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }
}
