/*
 * Stand-in for the voice server at https://upload.audiosdk.example (the game's own server, not
 * that server): POST /api/uploadLog keeps the multipart "file" and answers its path; a GET of
 * that path serves the same bytes.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceServer {
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    static void register(HttpServer server) {
        server.createContext("/api/uploadLog", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                int b = type == null ? -1 : type.indexOf("boundary=");
                if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
                    StubServers.send(exchange, 400, "text/plain", "multipart expected".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Part part = filePart(StubServers.readBody(exchange), type.substring(b + 9).replace("\"", ""));
                if (part == null || part.filename.isEmpty() || part.filename.contains("/")) {
                    StubServers.send(exchange, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String path = "/voice/" + part.filename;
                files.put(path, part.data);
                StubServers.send(exchange, 200, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/voice/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] data = files.get(exchange.getRequestURI().getPath());
                if (data == null) {
                    StubServers.send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    StubServers.send(exchange, 200, "application/octet-stream", data);
                }
            }
        });
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    /** The part named "file" of a multipart/form-data body. */
    private static Part filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int start = text.indexOf(sep);
        while (start >= 0) {
            int headersStart = start + sep.length() + 2;
            int next = text.indexOf(sep, headersStart);
            if (next < 0) {
                return null;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            String headers = text.substring(headersStart, headersEnd);
            if (headers.contains("name=\"file\"")) {
                Part part = new Part();
                int f = headers.indexOf("filename=\"");
                part.filename = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                part.data = text.substring(headersEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
                return part;
            }
            start = next;
        }
        return null;
    }
}
