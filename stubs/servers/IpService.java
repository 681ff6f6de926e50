/*
 * Stand-in for the IP lookup service at http://ip.taobao.com (not that service): answers the
 * caller's own address, as the service saw it.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IpService {
    private static volatile boolean down = false;

    /** For a test's own call: the service stops answering (503) or answers again. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    static void register(HttpServer server) {
        server.createContext("/service/getIpInfo.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (down) {
                    StubServers.send(exchange, 503, "text/plain", new byte[0]);
                    return;
                }
                try {
                    JSONObject data = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                    String body = new JSONObject().put("code", 0).put("data", data).toString();
                    StubServers.send(exchange, 200, "application/json", body.getBytes("UTF-8"));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
    }
}
