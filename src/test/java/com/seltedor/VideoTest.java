package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltedor.playVedio.VideoActivity;

import org.junit.Test;

import host.Host;

/** The intro video (job 4). */
public class VideoTest extends AppTest {

    @Test
    public void videoPlaysToItsEndThenClosesAndTellsTheScript() throws Exception {
        Host.startGame();
        assertEquals(2, Host.call("sdkPlayMp4", 3).calltype);
        Host.settle();
        assertTrue(VideoActivity.instance.isFinishing());
        assertEquals(1, Host.callbacks(3).size());
    }

    @Test
    public void removeClosesThePlayingVideo() throws Exception {
        Host.startGame();
        Host.call("sdkPlayMp4", 4);
        Host.pump();
        assertFalse(VideoActivity.instance.isFinishing());
        assertEquals(0, Host.callbacks(4).size());
        assertEquals(1, Host.call("sdkRemoveMp4", 5).calltype);
        assertTrue(VideoActivity.instance.isFinishing());
        Host.settle();
        assertEquals(1, Host.callbacks(4).size());
    }
}
