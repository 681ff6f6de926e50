/*
 * The Android host and the script's side for the start example and the tests: it starts Game
 * with the manifest's permissions granted, makes the script's platform calls, and runs the host
 * until quiet: posted work runs, this app's started activities are launched, another app's
 * for-result Intent is answered RESULT_CANCELED (the user backs out), and for another app's plain
 * Intent the user goes there and comes back. The device has a microphone that hears a short tone,
 * mounted storage, and the intro clip's length is known to the media player.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.c.q;
import com.seltedor.PlatformCallResult;
import com.seltedor.nanchangmj.Game;
import com.seltedor.nanchangmj.R;
import com.seltedor.playVedio.VideoActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.ShadowSDKCallback;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import servers.StubServers;

/**
 * All state is static and shared by every test in the JVM. device() empties it again, so each test
 * begins with no running activities and no recorded intents.
 */
public class Host {
    /** Length of res/raw/title. */
    public static final int CLIP_MILLIS = 2000;

    /** The activities of this app that are running, oldest first. */
    public static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
    /** Each Intent sent to another app, in order. */
    public static final List<Intent> outside = new ArrayList<Intent>();
    /** For a test: the answers of other apps to the next for-result Intents; then RESULT_CANCELED. */
    public static final Deque<Instrumentation.ActivityResult> outsideResults = new ArrayDeque<Instrumentation.ActivityResult>();

    public static ActivityController<Game> startGame() throws Exception {
        device();
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        running.add(game);
        return game;
    }

    /** The device: the servers' stand-ins, permissions granted, storage, microphone, icon, clip. */
    public static void device() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission that the manifest requests is granted, so the app's runtime permission
        // checks succeed.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(info.applicationInfo.icon));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider builds a new ToneSource for each AudioRecord, so every recording starts
        // with its one-second tone at sample 0.
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ToneSource());
        Uri clip = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.title);
        // Registers this resource URI with a duration of CLIP_MILLIS and a preparation delay of 0.
        // A MediaPlayer then knows the clip's length without decoding it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
        // The static lists are cleared, so entries from an earlier test are not taken as this
        // one's.
        running.clear();
        outside.clear();
        outsideResults.clear();
    }

    /** The script's call: strings are TypeString, numbers TypeDouble, in five slots. */
    public static PlatformCallResult call(String name, long callbackid, Object... args) {
        // Five slots. More than five arguments would index past the arrays and throw
        // ArrayIndexOutOfBoundsException.
        int[] types = new int[5];
        double[] doubles = new double[5];
        String[] strings = new String[5];
        for (int i = 0; i < args.length; i++) {
            // Any Number, such as a JSON Integer, becomes a double. For example, call("x", 3, "a",
            // 2) gives types[0] = TypeString with strings[0] = "a", types[1] = TypeDouble with
            // doubles[1] = 2.0, and paramNum 2.
            if (args[i] instanceof Number) {
                types[i] = PlatformCallResult.TypeDouble;
                doubles[i] = ((Number) args[i]).doubleValue();
            } else if (args[i] != null) {
                types[i] = PlatformCallResult.TypeString;
                strings[i] = args[i].toString();
            }
        }
        return Game.platformCall(name, callbackid, args.length, types, doubles, strings);
    }

    /** The script callbacks made for one id so far. */
    public static List<ShadowSDKCallback.Call> callbacks(long callbackid) {
        // Scans every callback recorded so far, keeping their order. An id with none gives an
        // empty list.
        List<ShadowSDKCallback.Call> found = new ArrayList<ShadowSDKCallback.Call>();
        for (ShadowSDKCallback.Call call : ShadowSDKCallback.calls) {
            if (call.callbackid == callbackid) {
                found.add(call);
            }
        }
        return found;
    }

    /** The device's fix and the address that the geocoder gives for it. */
    public static void location(double lat, double lng, String province, String city) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The current time is used so that the fix counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        List<Address> addresses = new ArrayList<Address>();
        // A null province leaves the list empty, so the geocoder finds no address for the fix.
        if (province != null) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(province);
            address.setLocality(city);
            // The address line is the two names joined with nothing between them, e.g. "P" + "C"
            // gives "PC".
            address.setAddressLine(0, province + city);
            addresses.add(address);
        }
        // The geocoder is shadowed, and setFromLocation fixes what getFromLocation returns.
        Geocoder geocoder = new Geocoder(app, Locale.CHINA);
        shadowOf(geocoder).setFromLocation(addresses);
        try {
            // Puts this geocoder into the static field named geocoder of q. set(null, ...) works
            // only because that field is static. If the field is missing, IllegalStateException is
            // thrown.
            Field field = q.class.getDeclaredField("geocoder");
            field.setAccessible(true);
            field.set(null, geocoder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The newest activity that is not finishing, or null when there is none.
     */
    private static Activity top() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs posted work and started activities until nothing happens for half a second. */
    public static void settle() throws InterruptedException {
        // The wall clock is capped at 30 s. A run that stays busy stops then, without an error.
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // 25 quiet passes with a 20 ms sleep after each make the half second. Any busy pass resets
        // the count.
        while (quiet < 25 && System.currentTimeMillis() < deadline) {
            if (pump() || playVideo()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(20);
            }
        }
    }

    /** One pass without moving the clock: true when anything happened. */
    public static boolean pump() {
        boolean busy = false;
        // idle() runs only tasks already due. The looper clock does not move here.
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = true;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the whole queue of started activities, since handling one intent can start
        // another.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            busy = true;
            handle(intent);
        }
        // Iterates over a copy because the loop removes from running. A finishing activity is
        // stepped through pause, stop and destroy, then forgotten.
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                running.remove(controller);
                busy = true;
            }
        }
        return busy;
    }

    /** While the intro video shows, its clock runs. */
    private static boolean playVideo() {
        // While a VideoActivity is running and not finishing, each pass advances the looper clock
        // 100 ms. The 2000 ms clip is covered after 20 passes, and the true result keeps settle
        // from counting quiet passes meanwhile.
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get() instanceof VideoActivity && !controller.get().isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return true;
            }
        }
        return false;
    }

    private static void handle(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        // Activities of this app are built and run. Everything else is treated as another app.
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            launch(intent);
            return;
        }
        outside.add(intent);
        Activity top = top();
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        // The for-result queue is consumed only when its head matches this intent, so the two
        // queues stay aligned.
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(app).getNextStartedActivityForResult();
        }
        // Only a non-negative request code gets an answer. The next queued result is used first,
        // and RESULT_CANCELED when the queue is empty.
        if (forResult != null && forResult.intent.filterEquals(intent) && forResult.requestCode >= 0) {
            Instrumentation.ActivityResult result = outsideResults.poll();
            if (result == null) {
                result = new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
            }
            // The answer goes to the top activity through onActivityResult.
            shadowOf(top).receiveResult(intent, result.getResultCode(), result.getResultData());
        } else if (top != null) {
            // A plain outside intent: the top activity is paused and resumed, as if the user left
            // and came back.
            for (ActivityController<? extends Activity> controller : running) {
                if (controller.get() == top) {
                    controller.pause().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void launch(Intent intent) {
        try {
            // The class comes from the component's name, so the component must name an Activity on
            // the classpath.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed to the builder, so the new activity's getIntent() sees its
            // extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.add(controller);
            SurfaceView surface = find(controller.get().getWindow().getDecorView(), SurfaceView.class);
            if (surface != null) {
                SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                // Calls surfaceCreated on each registered callback by hand. A copy is used in case
                // a callback adds or removes callbacks while the loop runs.
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first pre-order search. It returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The microphone: a 440 Hz tone for its first second, then quiet, at 8 kHz in real time. */
    static class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts samples across all reads, so the tone covers samples 0 to 7999, which is the
         * first second at 8 kHz.
         */
        private long samples = 0;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, samples++) {
                // A 440 Hz sine at amplitude 8000, within the 16-bit range of ±32767. After the
                // first second the samples are 0.
                audioData[offsetInShorts + i] = samples < 8000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000.0)) : 0;
            }
            try {
                // Eight samples per millisecond at 8 kHz, so a 160-sample read sleeps 20 ms. Reads
                // of fewer than 8 samples still sleep 1 ms.
                Thread.sleep(Math.max(1, sizeInShorts / 8));
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The full count is still returned, so a read is
                // never short.
                Thread.currentThread().interrupt();
            }
            return sizeInShorts;
        }
    }

    /**
     * Only static members: no instances.
     */
    private Host() {
    }
}
