package com.seltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galranex.sdk.AudioSdkImp;
import com.seltedor.simplesdk.utils.DataManager;
import com.seltedor.simplesdk.utils.SDKNetworkUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.ShadowSDKCallback;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * Each test runs in a new Application, but static state of the app's classes outlives it: it is
 * cleared here, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSDKCallback.reset();
        setStatic(AudioSdkImp.class, "initSuccess", false);
        // Without this the singleton keeps the SharedPreferences of an earlier test's Application.
        setStatic(DataManager.class, "instance", null);
        setStatic(SDKNetworkUtils.class, "ip", null);
    }

    /**
     * Fields are looked up by name, so a rename in the app shows up only here, as
     * NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The one script callback for this id; its string slots. */
    protected static String[] answer(long callbackid) {
        List<ShadowSDKCallback.Call> calls = Host.callbacks(callbackid);
        // Exactly one callback is expected; the message lists all that came.
        assertEquals("callbacks for " + callbackid + ": " + calls, 1, calls.size());
        assertNotNull(calls.get(0).strings);
        return calls.get(0).strings;
    }
}
