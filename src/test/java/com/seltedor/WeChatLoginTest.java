/*
 * Drives the app's WeChat login through Host against the WeChat API that WXAPIFactory gives, which
 * logs one MicroMsg.SDK line for each request it is sent. Each step starts the game, calls
 * sdkLogin or sdkSwitchLogin with a new request id, lets Host settle, then reads that id's outcome
 * with answer(...). The tests count those log lines to tell whether a login needed the sign-in
 * screen or reused the stored refresh token. replyWith forges WeChat's reply by hand to reach the
 * cancel, foreign-state and reused-code failures.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.seltedor.nanchangmj.wxapi.WXEntryActivity;
import com.seltedor.simplesdk.utils.DataManager;
import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatLoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import host.Host;

/** WeChat login. */
public class WeChatLoginTest extends AppTest {

    /**
     * Only sign-in requests reach the WeChat API in these tests, so the number of MicroMsg.SDK
     * lines is the number of sign-ins so far in the test.
     */
    private static int signIns() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK").size();
    }

    private static JSONObject succeeded(long id) throws Exception {
        String[] answer = answer(id);
        assertEquals("succeeded", answer[0]);
        return new JSONObject(answer[1]);
    }

    /**
     * The reason comes from the newest DemoActivity line, which must read exactly "wxlogin fail:"
     * followed by the reason.
     */
    private static void failedWith(long id, String reason) {
        assertEquals("failed", answer(id)[0]);
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoActivity")) {
            last = item.msg;
        }
        assertEquals("wxlogin fail:" + reason, last);
    }

    /** Runs the sign-in screen and hands WeChat's reply, changed by the test, to WXEntryActivity. */
    private SendAuth.Resp replyWith(long id, int errCode, String state, String code) throws Exception {
        Host.call("sdkSwitchLogin", id);
        // Idling the main looper lets the switch start WeChatLoginActivity; its Intent is then
        // taken and the screen is set up by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(WeChatLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Setting up the screen sends the request, and the WeChat API answers by starting
        // WXEntryActivity; that Intent is caught here so its reply can be changed before it runs.
        Intent reply = shadowOf(app).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp(reply.getExtras());
        resp.errCode = errCode;
        // Null keeps the value the WeChat API put in the reply. For example, replyWith(5, 0,
        // "not-the-request-state", null) keeps the fresh code but breaks the echoed state.
        resp.state = state == null ? resp.state : state;
        resp.code = code == null ? resp.code : code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // putExtras overwrites the keys toBundle wrote, so WXEntryActivity sees the changed
        // values.
        Robolectric.buildActivity(WXEntryActivity.class, reply.putExtras(bundle)).setup();
        Host.settle();
        return resp;
    }

    @Test
    public void firstLoginSignsInThenTheRefreshTokenIsUsedUnlessSwitching() throws Exception {
        Host.startGame();
        assertEquals(2, Host.call("sdkLogin", 1).calltype);
        Host.settle();
        JSONObject first = succeeded(1);
        assertEquals("wechat", first.getString("type"));
        assertEquals(1, signIns());
        DataManager store = DataManager.getInstance(app);
        assertEquals(first.getString("uid"), store.getString(WeChatLogin.WechatDataKey.OPENID, ""));
        assertEquals(first.getString("token"), store.getString(WeChatLogin.WechatDataKey.TOKEN, ""));
        assertFalse(store.getString(WeChatLogin.WechatDataKey.REFRESH_TOKEN, "").isEmpty());

        Host.startGame();
        Host.call("sdkLogin", 2);
        Host.settle();
        JSONObject second = succeeded(2);
        // With a stored refresh token, the restart renews the token without the sign-in screen:
        // the count stays 1, the uid is the same and the token is new.
        assertEquals("no sign-in screen with a stored refresh token", 1, signIns());
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertFalse(first.getString("token").equals(second.getString("token")));

        Host.call("sdkSwitchLogin", 3);
        Host.settle();
        succeeded(3);
        assertEquals(2, signIns());
    }

    @Test
    public void cancelForeignStateAndServerErrorFail() throws Exception {
        Host.startGame();
        replyWith(4, -2, null, null);
        failedWith(4, "取消微信授权");
        replyWith(5, 0, "not-the-request-state", null);
        failedWith(5, "微信授权失败");
        // The code from this successful sign-in is sent again by request 7, which must then be
        // refused as already used.
        String used = replyWith(6, 0, null, null).code;
        succeeded(6);
        replyWith(7, 0, null, used);
        failedWith(7, "code been used");
    }

    @Test
    public void refusedOrExpiredRefreshTokenSignsInAgain() throws Exception {
        Host.startGame();
        DataManager.getInstance(app).saveString(WeChatLogin.WechatDataKey.REFRESH_TOKEN, "not-issued");
        Host.startGame();
        Host.call("sdkLogin", 8);
        Host.settle();
        succeeded(8);
        assertEquals(1, signIns());

        // The expiry is stored in seconds, so now/1000 - 60 marks the refresh token as expired one
        // minute ago; login 9 must then sign in again.
        DataManager.getInstance(app).saveLong(WeChatLogin.WechatDataKey.RT_EXSPIRES_TIME, System.currentTimeMillis() / 1000 - 60);
        Host.startGame();
        Host.call("sdkLogin", 9);
        Host.settle();
        succeeded(9);
        assertEquals("an expired refresh token is not used", 2, signIns());
    }
}
