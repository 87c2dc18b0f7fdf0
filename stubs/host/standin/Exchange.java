// Server stand-in (stubs/host): one request as the server received it.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Exchange {
    public final String method, scheme, host, path;
    /** The address the request came from, read from the connection. */
    public final String remote;
    public final byte[] body;
    private final String rawQuery;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Exchange(String remote, String method, String scheme, String host, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.remote = remote;
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.rawQuery = rawQuery;
        this.headers.putAll(headers);
        this.body = body;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, String> query() {
        return decode(rawQuery);
    }

    public Map<String, String> form() {
        return decode(text());
    }

    public String url() {
        return scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
