/*
 * Starts the game activity and calls its script bridge by name. Each test checks the call type a
 * call returns and the callbacks the script later gets under the id it passed. The tests cover
 * pause and resume, the debug start, the distribution channel, dialling, battery and network
 * broadcasts, input checks and the list of supported names. Values that outlive one test, such as
 * the debug system property, are restored in finally blocks.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.WindowManager;

import com.seltedor.nanchangmj.Game;

import java.net.InetAddress;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ShadowSDKCallback;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import host.Host;

/** The bridge and the device calls. */
public class GameTest extends AppTest {

    /**
     * Counts how often the background hook has run, from the log lines it leaves under the
     * Cocos2dxActivity tag.
     */
    private static int hookRuns() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxActivity")) {
            n += item.msg.equals("applicationDidEnterBackground") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startThenBackgroundAndForegroundReachTheScript() throws Exception {
        ActivityController<Game> game = Host.startGame();
        assertTrue(game.get().findViewById(android.R.id.content) != null);
        assertTrue(Cocos2dxGLSurfaceView.getInstance().getParent() != null);
        // Registering the handler under id 7 returns call type 2, and later pause and resume
        // events arrive on that id.
        assertEquals(2, Host.call("sdkSetHandler", 7).calltype);

        // Pausing sends "enterbg" as the first string of the first callback to id 7, and the hook
        // may run while paused.
        game.pause();
        assertEquals("enterbg", Host.callbacks(7).get(0).strings[0]);
        Host.call("appLuaDidEnterBackGround", 8);
        assertEquals(1, hookRuns());

        game.resume();
        assertEquals("enterfg", Host.callbacks(7).get(1).strings[0]);
        // After resume the hook call must leave no new log line, so the count stays at 1.
        Host.call("appLuaDidEnterBackGround", 9);
        assertEquals("the hook runs only while paused", 1, hookRuns());
        assertFalse(ShadowSDKCallback.orientations.isEmpty());
        assertFalse("no debug dialog without the debug flag", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void debugStartKeepsScreenOnWarnsOfflineAndReadsWifiAddress() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 1 }));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The debug flag is a JVM system property, which the per-test reset does not clear, so the
        // finally block removes it.
        System.setProperty("cocos2dx.debug", "true");
        try {
            ActivityController<Game> game = Host.startGame();
            assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Please open WIFI for debuging...", shadowOf(dialog).getMessage().toString());
            assertEquals("192.168.1.1", Game.getLocalIpAddress());
        } finally {
            System.clearProperty("cocos2dx.debug");
        }
    }

    @Test
    public void channelComesFromMetaDataThenStoreThenEmpty() throws Exception {
        Host.startGame();
        // The channel first comes from the app's meta-data and is then written to the store under
        // "__lk__spreader".
        assertEquals("seltedor", Host.call("getSpreader", 1).s);
        assertEquals("seltedor", Cocos2dxHelper.getStringForKey("__lk__spreader", ""));
        assertEquals("{\"distChannel\": \"seltedor\"}", Host.call("distConfigExtra", 2).s);
        assertEquals("seltedor", Host.call("sdkGetName", 3).s);

        // With the meta-data gone, the stored value is the only source, and an empty stored value
        // comes back as an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        Cocos2dxHelper.setStringForKey("__lk__spreader", "stored");
        assertEquals("stored", Host.call("getSpreader", 4).s);
        Cocos2dxHelper.setStringForKey("__lk__spreader", "");
        assertEquals("", Host.call("getSpreader", 5).s);
    }

    @Test
    public void callPhoneOpensTheDialer() throws Exception {
        Host.startGame();
        // Dialling returns call type 1 and hands a tel: URI to the system dialer; it does not
        // place the call.
        assertEquals(1, Host.call("callPhone", 1, "13800138000").calltype);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
    }

    /**
     * Broadcasts a battery change with the given level, scale and status extras.
     */
    private void battery(int level, int scale, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void phoneStateReachesTheScriptUntilCleared() throws Exception {
        ActivityController<Game> game = Host.startGame();
        // The game keeps each listener id, and battery and network changes are sent only to the
        // ids registered here.
        assertEquals(2, Host.call("onBatteryChanged", 11).calltype);
        assertEquals(2, Host.call("onDataConnectionChanged", 12).calltype);
        Host.call("sdkSetHandler", 13);

        // 45 of 50 is reported as 90.0 (45 * 100 / 50) with 1.0 for charging. 20 of 100 while full
        // is reported as 20.0 with 0.0, since only the charging status counts.
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(20, 100, BatteryManager.BATTERY_STATUS_FULL);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        List<ShadowSDKCallback.Call> levels = Host.callbacks(11);
        assertEquals(90.0, levels.get(0).doubles[0], 0);
        assertEquals(1.0, levels.get(0).doubles[1], 0);
        assertEquals(20.0, levels.get(1).doubles[0], 0);
        assertEquals("only charging counts", 0.0, levels.get(1).doubles[1], 0);
        ShadowSDKCallback.Call network = Host.callbacks(12).get(0);
        // The network callback carries the active network's type as its first double.
        assertEquals(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType(), network.doubles[0], 0);

        // While the game is paused the receiver is off, so this broadcast adds nothing and the
        // count stays at 2.
        game.pause();
        battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Host.settle();
        assertEquals("the receiver is off while paused", 2, Host.callbacks(11).size());
        game.resume();

        // clearAllCallbacks zeroes the three stored ids, after which battery and network changes
        // reach no callback.
        assertEquals(1, Host.call("clearAllCallbacks", 14).calltype);
        assertEquals(0, SDKCallback.lkOnBatteryChangedID);
        assertEquals(0, SDKCallback.lkOnDataConnectionChangedID);
        assertEquals(0, Game.lkOnSetHandlerAndroidID);
        battery(30, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(2, Host.callbacks(11).size());
        assertEquals(1, Host.callbacks(12).size());
    }

    @Test
    public void parameterCallsCheckTheirInput() throws Exception {
        Host.startGame();
        // A non-JSON auth string is still accepted with call type 1, so only the number and types
        // of the arguments are checked.
        assertEquals(1, Host.call("sdkSetUserAuth", 1, "{\"pwd\":\"x\"}").calltype);
        assertEquals(1, Host.call("sdkSetUserAuth", 1, "not json").calltype);
        assertEquals(1, Host.call("sdkSetApiPrefix", 1, "https://api.game.example/").calltype);
        assertEquals(2, Host.call("sdkPurchase", 1, "gold", 1, 600).calltype);
        assertEquals(2, Host.call("sdkBindAccount", 21).calltype);
        // The bind-account call stores its callback id for the later answer.
        assertEquals(21, Game.lkOnSDKBindAccountCallbackID);
        assertEquals(1, Host.call("sdkStartAppMsgPush", 1, "10086").calltype);
        assertEquals(1, Host.call("sdkEnableAppMsgPush", 1, "daily", 0).calltype);

        // Each of these six calls has a missing or mistyped argument. Each returns call type 0 and
        // logs one "Wrong params" line under PlatformCall.
        assertEquals(0, Host.call("sdkSetUserAuth", 1).calltype);
        assertEquals(0, Host.call("sdkSetApiPrefix", 1, 3).calltype);
        assertEquals(0, Host.call("sdkPurchase", 1, "gold", "one", 600).calltype);
        assertEquals(0, Host.call("sdkStartAppMsgPush", 1).calltype);
        assertEquals(0, Host.call("sdkEnableAppMsgPush", 1, "daily").calltype);
        assertEquals(0, Host.call("getUserPicture", 1).calltype);
        int wrong = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatformCall")) {
            wrong += item.msg.startsWith("Wrong params") ? 1 : 0;
        }
        assertEquals(6, wrong);
    }

    @Test
    public void supportsOnlyRegisteredNames() throws Exception {
        Host.startGame();
        assertTrue(Game.platformSupports("sdkLogin"));
        assertTrue(Game.platformSupports("getUserPicture"));
        assertTrue(Game.platformSupports("clearAllCallbacks"));
        // An unregistered name is not supported: calling it fails with CallTypeFailed and shows no
        // dialog.
        assertFalse(Game.platformSupports("sdkRecharge"));
        assertEquals(PlatformCallResult.CallTypeFailed, Host.call("sdkRecharge", 1).calltype);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
