/*
 * Drives voice chat through the script bridge: InitVoice with a user id, then recording, playing,
 * uploading, deleting and downloading files in a per-package folder on external storage. Each
 * step's answer is the strings of the single callback for its id, with "succeeded" or "failed"
 * first. Other tests check file names and sizes on download, the microphone permission flow
 * through AudioSdk, and the push-to-talk recorder screen.
 */
package com.seltedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.galranex.recorder.GaussRecorderActivity;
import com.galranex.recorder.R;
import com.galranex.sdk.AudioSdk;
import com.galranex.sdk.AudioSdkListener;
import com.seltedor.nanchangmj.Game;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.ShadowSDKCallback;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import host.Host;

/** Voice chat. */
public class VoiceTest extends AppTest {

    /**
     * The recordings folder, named after the package with its dots turned into underscores.
     */
    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), "/lkgames/audio_sdk/" + app.getPackageName().replace(".", "_"));
    }

    /**
     * Calls by name, settles, insists on exactly one callback for the id and returns its strings.
     */
    private String[] answerAfter(String name, long id, Object... args) throws Exception {
        Host.call(name, id, args);
        Host.settle();
        List<ShadowSDKCallback.Call> calls = Host.callbacks(id);
        assertEquals(name + ": " + calls, 1, calls.size());
        return calls.get(0).strings;
    }

    /**
     * Starts recording on id and waits 400 ms so sound frames are captured. It then stops on id +
     * 1 and returns the file name from the stop answer.
     */
    private String record(long id) throws Exception {
        assertEquals("succeeded", answerAfter("startRecord", id)[0]);
        Thread.sleep(400);
        String[] stopped = answerAfter("stopRecord", id + 1);
        assertEquals("succeeded", stopped[0]);
        return stopped[1];
    }

    @Test
    public void recordPlayUploadDeleteDownload() throws Exception {
        Host.startGame();
        assertEquals(1, Host.call("InitVoice", 1, "10086").calltype);
        Host.settle();
        // A file named "test" in the storage root must survive the storage check that the first
        // record makes.
        File own = new File(Environment.getExternalStorageDirectory(), "test");
        Files.write(own.toPath(), new byte[] { 7 });
        // The first record only asks for the microphone permission and reports failed.
        assertEquals("the first record only asks for permission", "failed", answerAfter("startRecord", 2)[0]);
        assertTrue("the storage probe leaves a file of its name alone", own.exists());
        String name = record(3);
        File file = new File(folder(), name);
        // The name without ".snd" splits on "_" into the user id first and the file length fourth.
        String[] parts = name.replace(".snd", "").split("_");
        assertEquals("10086", parts[0]);
        assertEquals(file.length(), Long.parseLong(parts[3]));
        assertTrue("frames of sound were recorded", file.length() > 100);
        byte[] recorded = Files.readAllBytes(file.toPath());

        assertEquals("succeeded", answerAfter("startPlay", 5, name)[0]);
        String[] uploaded = answerAfter("upload", 6, name);
        assertEquals("succeeded", uploaded[0]);
        // The upload URL ends in the file name, which the download later returns as its third
        // string.
        assertTrue(uploaded[1], uploaded[1].startsWith("https://upload.audiosdk.example/") && uploaded[1].endsWith("/" + name));

        // Deleting returns call type 1, and the download must then rebuild the same bytes at the
        // same path.
        assertEquals(1, Host.call("deleteRecord", 7, name).calltype);
        Host.settle();
        assertFalse(file.exists());
        String[] downloaded = answerAfter("download", 8, uploaded[1]);
        assertEquals("succeeded", downloaded[0]);
        assertEquals(name, downloaded[2]);
        assertArrayEquals(recorded, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingNamesAndWrongSizesFail() throws Exception {
        Host.startGame();
        assertTrue(folder().mkdirs());
        // The folder already holds a file that is not a recording when the voice SDK starts.
        Files.write(new File(folder(), "note.txt").toPath(), new byte[] { 1 });
        Host.call("InitVoice", 1, "10086");
        Host.settle();
        // Each of these fails: an unknown name, a URL ending in "/" and a name that leads out of
        // the folder.
        assertEquals("failed", answerAfter("startPlay", 2, "10086_1_0_9.snd")[0]);
        assertEquals("failed", answerAfter("download", 3, "https://upload.audiosdk.example/voice/")[0]);
        assertEquals("failed", answerAfter("upload", 4, "../outside.snd")[0]);

        // The name claims 5 bytes while the file holds 10.
        File wrong = new File(folder(), "10086_1_0_5.snd");
        Files.write(wrong.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
        Host.call("upload", 5, wrong.getName());
        AudioSdk.init(null, Game.instance, "10086");
        Host.settle();
        String url = answer(5)[1];
        Host.call("InitVoice", 9, "10086");
        // With the local copy gone, the download must compare the size in the name with the 10
        // bytes received, fail, and keep nothing.
        assertTrue(wrong.delete());
        assertEquals("the size in the name must match", "failed", answerAfter("download", 6, url)[0]);
        assertFalse(wrong.exists());
        assertEquals("a bad download is not kept", "failed", answerAfter("download", 7, url)[0]);

        // A name without the .snd extension can be uploaded but not downloaded.
        File dotless = new File(folder(), "10086_1_0_10");
        Files.write(dotless.toPath(), new byte[10]);
        url = answerAfter("upload", 10, dotless.getName())[1];
        assertTrue(dotless.delete());
        assertEquals("failed", answerAfter("download", 11, url)[0]);
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() throws Exception {
        Host.startGame();
        Host.call("InitVoice", 1, "10086");
        Host.settle();
        Game game = Game.instance;
        Outcome outcome = new Outcome();
        // checkPermissions reports "success" or "fail" to the listener, which keeps only the last
        // answer.
        AudioSdk.checkPermissions(game, outcome);
        Host.settle();
        assertEquals("success", outcome.last);

        // Once the microphone is denied, every later record fails as well.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioSdk.checkPermissions(game, outcome);
        Host.settle();
        assertEquals("fail", outcome.last);
        assertEquals("failed", answerAfter("startRecord", 2)[0]);
        assertEquals("without the microphone no later record starts", "failed", answerAfter("startRecord", 3)[0]);

        AudioSdk.requestPermissions(game);
        Host.settle();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // A permission answer counts as success only when every permission in it is granted; a
        // single denial gives fail.
        AudioSdk.onRequestPermissionsResult(game, 0, asked, new int[] { granted, denied }, outcome);
        Host.settle();
        assertEquals("fail", outcome.last);
        AudioSdk.onRequestPermissionsResult(game, 0, asked, new int[] { granted, granted }, outcome);
        Host.settle();
        assertEquals("success", outcome.last);
    }

    /**
     * Keeps only the last answer, from either callback.
     */
    private static class Outcome implements AudioSdkListener {
        String last;

        public void onSuccess(String res) {
            last = res;
        }

        public void onFail(String res) {
            last = res;
        }
    }

    /**
     * Sends one touch of the given action at (1, 1) to the button.
     */
    private static void touch(Button button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void pushToTalkScreenRecordsAndPlays() throws Exception {
        Host.device();
        GaussRecorderActivity screen = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
        Button record = (Button) screen.findViewById(R.id.record);
        // A first press and release comes before the press that records, and the label confirms
        // that recording is under way.
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals("松开停止录音", record.getText().toString());
        Thread.sleep(400);
        touch(record, MotionEvent.ACTION_UP);
        Host.settle();
        // Exactly one recording is written, and its name starts with user id 1234.
        File[] files = folder().listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("1234_"));
        int logged = ShadowLog.getLogsForTag("AudioRecorder").size();
        // A permission answer that arrives after the button is released must start no recording,
        // so the AudioRecorder log keeps its length.
        screen.onRequestPermissionsResult(0, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("a permission answer after release starts nothing", logged, ShadowLog.getLogsForTag("AudioRecorder").size());

        // Playback is confirmed by the success line logged under GaussRecorderActivity.
        screen.findViewById(R.id.play).performClick();
        Host.settle();
        boolean played = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaussRecorderActivity")) {
            played |= item.msg.equals("startPlay() ResultListener onSuccess");
        }
        assertTrue(played);
    }
}
