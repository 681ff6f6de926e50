package com.seltedor.playVedio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.seltedor.nanchangmj.Game;

/**
 * Shows the intro video full-screen. It closes when the video has ended (VideoPlayView removes
 * its view then) or when Game.sdkRemoveMp4 finishes it, and tells the script through
 * Game.finishPlayMp4.
 */
public class VideoActivity extends Activity {
    public static VideoActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the latest created instance. It is not cleared here.
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Set before VideoPlayView is created, so removing any content child finishes the
        // activity.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                finish();
            }
        });
        new VideoPlayView(this);
    }

    @Override
    public void finish() {
        // Tells the script only once, even when both the view's removal and sdkRemoveMp4 call
        // finish(). Game.instance must exist by then.
        if (!isFinishing()) {
            Game.instance.finishPlayMp4();
        }
        super.finish();
    }
}
