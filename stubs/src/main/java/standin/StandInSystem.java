/**
 * Base of each outside system's stand-in: reads the request (path below the system's prefix, query and
 * form fields, raw body, headers) and writes the text that {@link #answer} gives back.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns each HTTP exchange into a Request and sends back whatever answer returns as UTF-8 JSON.
 * The Request holds the path with the context prefix cut off, the body, the headers, and the query
 * and url-encoded form fields in one map, where a form field replaces a query field of the same
 * name. An exception gives status 500 with its text, and a null answer gives 404.
 */
public abstract class StandInSystem implements HttpHandler {

    /** One request as the stand-ins see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public String body;
        public Headers headers;
    }

    protected abstract String answer(Request request) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        request.headers = exchange.getRequestHeaders();
        request.body = read(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.params);
        }
        int status = 200;
        String reply;
        try {
            reply = answer(request);
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        if (reply == null) {
            status = 404;
            reply = "no such path: " + request.path;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON seed file stubs/data/&lt;name&gt;, parsed, or null when there is none. */
    protected static Object seed(File data, String name) throws IOException {
        File file = new File(data, name);
        return file.exists() ? JSON.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
