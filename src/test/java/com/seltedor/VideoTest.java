/*
 * Plays the intro clip from the script's sdkPlayMp4 call. Whether the clip ends, fails to load or
 * is removed, the video activity must close and the script must get exactly one callback for the
 * call's id.
 */
package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.seltedor.nanchangmj.R;
import com.seltedor.playVedio.VideoActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.Host;

/** The intro video. */
public class VideoTest extends AppTest {

    @Test
    public void videoPlaysToItsEndOrFailsThenClosesAndTellsTheScript() throws Exception {
        Host.startGame();
        assertEquals(2, Host.call("sdkPlayMp4", 3).calltype);
        // Settling lets the clip play to its end, which closes the activity and answers id 3 once.
        Host.settle();
        assertTrue(VideoActivity.instance.isFinishing());
        assertEquals(1, Host.callbacks(3).size());

        Uri clip = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.title);
        // Registering an IOException for the clip's resource URI makes the player fail to load it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, clip), new IOException("unreadable"));
        Host.call("sdkPlayMp4", 6);
        Host.settle();
        assertTrue("a clip that can't load closes too", VideoActivity.instance.isFinishing());
        assertEquals(1, Host.callbacks(6).size());
    }

    @Test
    public void removeClosesThePlayingVideo() throws Exception {
        Host.startGame();
        Host.call("sdkPlayMp4", 4);
        // pump, unlike settle, leaves the clip playing, so no callback has come yet.
        Host.pump();
        assertFalse(VideoActivity.instance.isFinishing());
        assertEquals(0, Host.callbacks(4).size());
        // Removing the video returns call type 1 and closes the activity at once. The callback for
        // id 4 comes only after settling.
        assertEquals(1, Host.call("sdkRemoveMp4", 5).calltype);
        assertTrue(VideoActivity.instance.isFinishing());
        Host.settle();
        assertEquals(1, Host.callbacks(4).size());
    }
}
