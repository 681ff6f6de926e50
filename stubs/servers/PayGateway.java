/*
 * Stand-in for the payment gateway at https://www.zhifuka.net (billing, not that gateway): the
 * order request answers the WeChat pay URL; the query answers the order's state, unpaid ("0")
 * unless a test's own call has marked that order paid.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayGateway {
    private static final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** The parameters of the last order request, as the gateway read them. */
    public static volatile Map<String, String> lastOrder;

    /** For a test's own call only: the order counts as paid. */
    public static void markPaid(String orderId) {
        paid.add(orderId);
    }

    static void register(HttpServer server) {
        server.createContext("/gateway/weixin/wap-weixinpay.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = StubServers.query(exchange);
                lastOrder = q;
                String order = q.get("sdcustomno");
                if (order == null || order.isEmpty() || q.get("sign") == null || q.get("sign").isEmpty()) {
                    reply(exchange, "<fill><items><item name=\"error\" value=\"bad order\" /></items></fill>");
                    return;
                }
                String gatewayNo = UUID.randomUUID().toString().replace("-", "");
                orders.put(order, gatewayNo);
                reply(exchange, "<fill><items><item name=\"url\" value=\"weixin://wxpay/bizpayurl?pr=" + gatewayNo + "\" /></items></fill>");
            }
        });
        server.createContext("/gateway/zx_orderquery.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String order = StubServers.query(exchange).get("sdcustomno");
                String gatewayNo = order == null ? null : orders.get(order);
                if (gatewayNo == null) {
                    reply(exchange, "<fill><items><item name=\"error\" value=\"no such order\" /></items></fill>");
                    return;
                }
                String state = paid.contains(order) ? "1" : "0";
                reply(exchange, "<fill><items><item name=\"state\" value=\"" + state + "\" /><item name=\"sd51no\" value=\"" + gatewayNo + "\" /></items></fill>");
            }
        });
    }

    private static void reply(HttpExchange exchange, String xml) throws IOException {
        StubServers.send(exchange, 200, "text/xml; charset=GBK", ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes("GBK"));
    }
}
