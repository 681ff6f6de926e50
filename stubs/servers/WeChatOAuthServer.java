/*
 * Stand-in for WeChat's oauth2 server at https://api.weixin.qq.com (sign-in service, not that
 * server): a code is exchanged once for an access token, a refresh token and the user's openid;
 * a refresh token it issued is renewed, any other is refused with errcode 40030.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatOAuthServer {
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();

    static void register(HttpServer server) {
        server.createContext("/sns/oauth2/access_token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = StubServers.query(exchange);
                String code = q.get("code");
                if (code == null || code.isEmpty()) {
                    error(exchange, 41008, "missing code");
                } else if (!usedCodes.add(code)) {
                    error(exchange, 40163, "code been used");
                } else {
                    String refreshToken = newToken();
                    String openid = openid(q.get("appid"));
                    refreshTokens.put(refreshToken, openid);
                    issue(exchange, refreshToken, openid);
                }
            }
        });
        server.createContext("/sns/oauth2/refresh_token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String refreshToken = StubServers.query(exchange).get("refresh_token");
                String openid = refreshToken == null ? null : refreshTokens.get(refreshToken);
                if (openid == null) {
                    error(exchange, 40030, "invalid refresh_token");
                } else {
                    issue(exchange, refreshToken, openid);
                }
            }
        });
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
    }

    /** One user: the openid is stable for each app, as WeChat's is. */
    private static String openid(String appid) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(("user:" + appid).getBytes("UTF-8"));
            return "o" + String.format("%040x", new BigInteger(1, digest)).substring(0, 27);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void issue(HttpExchange exchange, String refreshToken, String openid) throws IOException {
        try {
            json(exchange, new JSONObject().put("access_token", newToken()).put("expires_in", 7200)
                    .put("refresh_token", refreshToken).put("openid", openid).put("scope", "snsapi_userinfo"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void error(HttpExchange exchange, int errcode, String errmsg) throws IOException {
        try {
            json(exchange, new JSONObject().put("errcode", errcode).put("errmsg", errmsg));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        StubServers.send(exchange, 200, "application/json", body.toString().getBytes("UTF-8"));
    }
}
