/*
 * The start: plays the Lua script and the Android host around the real Game. It launches Game,
 * then for each line of the calls file (-Dcalls=<file>, default example/calls.txt), a JSON array
 * ["name", args...], makes that platform call and prints its result, then runs the host until
 * quiet and prints each Intent sent to another app and each script callback.
 * Host lines: ["@pause"], ["@resume"], ["@location", lat, lng, "province", "city"] (the device's
 * fix and address; ten minutes pass so that the SDK locates again), ["@battery", level, scale,
 * charging 1/0], ["@network"] (a connectivity broadcast), ["@choose", item] (the user picks an
 * item of the dialog shown), ["@supports", "name"].
 * "$name" as an argument stands for slot 1 of the last callback of the last "name" call.
 * Run: mvn -B -q test -Dtest=Start [-Dcalls=<file>]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.seltedor.PlatformCallResult;
import com.seltedor.nanchangmj.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.ShadowSDKCallback;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/**
 * Runs under Robolectric so that Game and the host use shadowed Android classes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Holds the newest callback id of each call name, read when a later argument is "$name".
     */
    private final Map<String, Long> lastIds = new HashMap<String, Long>();

    @Test
    public void run() throws Exception {
        File calls = new File(System.getProperty("calls", "example/calls.txt"));
        ShadowSDKCallback.reset();
        ActivityController<Game> game = Host.startGame();
        System.out.println("== Game started");
        // Prints whatever Game sent or called back while it was starting.
        report(0, 0);
        // Only platform calls take an id, counting from 1. Host lines take none.
        long id = 0;
        for (String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            JSONArray a = new JSONArray(line);
            String name = a.getString(0);
            // Sizes before this line, so report prints only what this line caused.
            int seen = ShadowSDKCallback.calls.size();
            int sent = Host.outside.size();
            if (name.startsWith("@")) {
                System.out.println("== " + line);
                host(game, name, a);
            } else {
                id++;
                Object[] args = new Object[a.length() - 1];
                for (int i = 1; i < a.length(); i++) {
                    Object arg = a.get(i);
                    // Arguments are resolved before lastIds is updated, so "$x" inside an "x" call
                    // means the previous "x" call.
                    args[i - 1] = arg instanceof String && ((String) arg).startsWith("$") ? slot1(((String) arg).substring(1)) : arg;
                }
                lastIds.put(name, id);
                PlatformCallResult r = Host.call(name, id, args);
                System.out.println("== " + line + " (id " + id + ") -> " + r.calltype
                        + (r.t == PlatformCallResult.TypeString ? " \"" + r.s + "\"" : r.t == PlatformCallResult.TypeDouble ? " " + r.d : ""));
            }
            // Host lines are settled too, so a broadcast's callbacks show under it.
            Host.settle();
            report(seen, sent);
        }
    }

    private void host(ActivityController<Game> game, String name, JSONArray a) throws Exception {
        if (name.equals("@pause")) {
            game.pause();
        } else if (name.equals("@resume")) {
            game.resume();
        } else if (name.equals("@location")) {
            Host.location(a.getDouble(1), a.getDouble(2), a.getString(3), a.getString(4));
            // Ten minutes of clock pass without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        } else if (name.equals("@battery")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, a.getInt(1)).putExtra(BatteryManager.EXTRA_SCALE, a.getInt(2))
                    .putExtra(BatteryManager.EXTRA_STATUS, a.getInt(3) == 1 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        } else if (name.equals("@network")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (name.equals("@choose")) {
            // The latest dialog must be an AlertDialog with a list. The item index counts from 0.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(a.getInt(1));
        } else if (name.equals("@supports")) {
            System.out.println("   platformSupports(" + a.getString(1) + ") = " + Game.platformSupports(a.getString(1)));
        }
    }

    private String slot1(String name) {
        List<ShadowSDKCallback.Call> found = Host.callbacks(lastIds.get(name));
        // Gives "" when no callback has come for that call yet, otherwise the second string of the
        // newest one.
        return found.isEmpty() ? "" : found.get(found.size() - 1).strings[1];
    }

    private static void report(int seen, int sent) {
        for (Intent intent : Host.outside.subList(sent, Host.outside.size())) {
            System.out.println("   intent to another app: " + intent.getAction() + " " + intent.getData());
        }
        for (ShadowSDKCallback.Call call : ShadowSDKCallback.calls.subList(seen, ShadowSDKCallback.calls.size())) {
            System.out.println("   " + call);
        }
    }
}
