/*
 * Stand-in for the Cocos2d-x engine's GL view (not the engine): there is no renderer and no GL
 * thread, so queued events run in order on the main thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mInstance;
    }

    @Override
    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
