// Stand-in back-end helper (stubserver): one parsed request - path, query/form/JSON parameters, multipart parts, session cookie.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** An uploaded file part. */
    static final class Part {
        String filename;
        byte[] data;
    }

    /** An answer that is not success: status word and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String status;

        Fail(String msg) {
            this("error", msg);
        }

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    final String method;
    final String path;
    final String host;
    final String session;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    /** Session token to hand out with Set-Cookie (set by a successful login). */
    String newSession;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String p = decode(ex.getRequestURI().getRawPath()).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        path = p;
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "127.0.0.1" : h;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                throw new Fail("multipart 缺少 boundary");
            }
            multipart(body, type.substring(b + 9).replace("\"", "").trim());
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonObject o;
                try {
                    o = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail("请求体不是有效的 JSON");
                }
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                form(text);
            }
        }
        String sid = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    c = c.trim();
                    if (c.startsWith("JSESSIONID=")) {
                        sid = c.substring(11);
                    }
                }
            }
        }
        session = sid;
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    /** Callers do not always encode their values; a value that does not decode is taken as it is. */
    static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.data = data;
                    files.put(name, part);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String token : head.split("[;\r\n]")) {
            token = token.trim();
            if (token.startsWith(key + "=")) {
                return token.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.trim().isEmpty() && !"null".equals(v.trim());
    }

    /** Parameter text, "" when absent. */
    String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** A required whole number. */
    int i(String name) {
        if (!has(name)) {
            throw new Fail("缺少参数 " + name);
        }
        try {
            return (int) Double.parseDouble(s(name));
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + name + " 格式错误");
        }
    }

    int i(String name, int def) {
        return has(name) ? i(name) : def;
    }

    Double d(String name) {
        if (!has(name)) {
            return null;
        }
        try {
            return Double.valueOf(s(name));
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + name + " 格式错误");
        }
    }

    /** Ids given as "3", "3,7" or "[3, 7]"; empty list when absent. */
    List<Integer> ints(String name) {
        return ints(s(name), name);
    }

    static List<Integer> ints(String text, String name) {
        List<Integer> out = new ArrayList<>();
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            try {
                out.add((int) Double.parseDouble(part));
            } catch (NumberFormatException e) {
                throw new Fail("参数 " + name + " 格式错误");
            }
        }
        return out;
    }
}
