/*
 * Pays through the script's sdkPay call and through SimpleSDK.pay, then reads the outcome each one
 * reports. The script gets the order id and "successed" or "faild"; a PayListener gets a message.
 * An order stays unpaid unless the test marks it paid at the gateway or queues a successful answer
 * from the outside app.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.seltedor.simplesdk.PayListener;
import com.seltedor.simplesdk.SimpleSDK;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import host.Host;
import servers.PayGateway;

/** Pay: to the provider and back; unpaid unless the test pays. */
public class PayTest extends AppTest {
    /**
     * An order template whose %s takes the order id. Its notify_url and orderName are expected at
     * the gateway as noticeurl and remarks.
     */
    private static final String WECHAT = "{\"order\":\"%s\",\"amount\":6,\"orderName\":\"60钻石\",\"orderDetail\":\"60 diamonds\","
            + "\"sign2\":\"9f2c\",\"notify_url\":\"https://pay.game.example/notify?game=nc&v=2\",\"consumer_id\":\"10086\",\"query_sign\":\"4d1e\"}";
    /**
     * Its amount of 30 is expected in the Alipay link as orderAmount "3000", a hundredfold.
     */
    private static final String XQT = "{\"order\":\"%s\",\"amount\":30,\"orderName\":\"300钻石\",\"orderDetail\":\"300 diamonds\","
            + "\"sign\":\"7b3e\",\"notify_url\":\"https://pay.game.example/notify\",\"consumer_id\":\"10086\"}";

    /**
     * Sends the order on the given platform, which must return call type 2, settles the looper and
     * returns the strings of the first callback for the id.
     */
    private String[] pay(long id, String json, String order, int platform) throws Exception {
        assertEquals(2, Host.call("sdkPay", id, String.format(json, order), order, platform).calltype);
        Host.settle();
        return Host.callbacks(id).get(0).strings;
    }

    @Test
    public void weChatPayIsUnpaidUnlessTheGatewayMarksItPaid() throws Exception {
        Host.startGame();
        String[] unpaid = pay(1, WECHAT, "NC-W-1", 1);
        assertEquals("NC-W-1", unpaid[0]);
        assertEquals("faild", unpaid[1]);
        // The WeChat route leaves the app through a weixin: link and records the order at the
        // gateway.
        assertEquals("weixin", Host.outside.get(0).getData().getScheme());
        assertEquals("https://pay.game.example/notify?game=nc&v=2", PayGateway.lastOrder.get("noticeurl"));
        assertEquals("60钻石", PayGateway.lastOrder.get("remarks"));

        PayGateway.markPaid("NC-W-2");
        assertEquals("successed", pay(2, WECHAT, "NC-W-2", 1)[1]);
    }

    @Test
    public void xqtAlipayTakesTheAlipayAppsResult() throws Exception {
        Host.startGame();
        // With no answer queued from the Alipay app, the order counts as failed.
        String[] cancelled = pay(3, XQT, "NC-X-1", 3);
        assertEquals("NC-X-1", cancelled[0]);
        assertEquals("faild", cancelled[1]);
        assertEquals("alipays", Host.outside.get(0).getData().getScheme());
        assertEquals("3000", Host.outside.get(0).getData().getQueryParameter("orderAmount"));

        // The Alipay app's answer comes back as a resultCode extra, and only "success" makes the
        // order paid.
        Host.outsideResults.add(new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("resultCode", "success")));
        assertEquals("successed", pay(4, XQT, "NC-X-2", 3)[1]);
        Host.outsideResults.add(new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("resultCode", "fail")));
        assertEquals("faild", pay(5, XQT, "NC-X-3", 3)[1]);
    }

    private static class Outcome implements PayListener {
        /**
         * Holds up to four outcomes; add throws once the queue is full.
         */
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);

        public void onSuccess(String orderId) {
            results.add(orderId + " paid");
        }

        public void onFail(String orderId, String msg) {
            results.add(orderId + " " + msg);
        }

        /**
         * Settles up to 100 times until an outcome arrives, then waits at most one more second and
         * returns null if nothing came.
         */
        String next() throws Exception {
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Host.settle();
            }
            return results.poll(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void alipayIsCancelledAndBadParametersAreRefusedEachWay() throws Exception {
        Host.startGame();
        Outcome outcome = new Outcome();
        SimpleSDK.pay(SimpleSDK.PayWay.ALIPAY, "A-1", "{\"order\":\"A-1\",\"order_info\":\"partner=\\\"x\\\"\",\"sign\":\"ABC\"}", outcome);
        assertEquals("A-1 支付取消", outcome.next());

        for (SimpleSDK.PayWay way : SimpleSDK.PayWay.values()) {
            // Every pay way refuses a truncated JSON order with the same message.
            SimpleSDK.pay(way, "B-" + way, "{\"order\":", outcome);
            assertEquals("B-" + way + " 充值参数错误", outcome.next());
        }
        // The format turns the template into "not jsonNC-B", which the script path reports as
        // failed.
        assertEquals("faild", pay(6, "not json%s", "NC-B", 1)[1]);
    }
}
