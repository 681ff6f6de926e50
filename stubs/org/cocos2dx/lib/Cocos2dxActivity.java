/*
 * Stand-in for the Cocos2d-x engine's activity (not the engine): an Activity whose content is the
 * GL view. No native library is loaded and nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    /** The engine loads its native library here; the stand-in has none. */
    protected void onLoadNativeLibraries() {
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** The engine's background hook: it tells the game that it went to the background. */
    public void onLuaDidEnterBackGround() {
        Log.i(TAG, "applicationDidEnterBackground");
    }
}
