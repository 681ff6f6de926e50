/*
 * Stand-in for the engine's native half of com.seltedor.SDKCallback (not the engine): a
 * Robolectric shadow, listed under shadows= in robolectric.properties, that records each native
 * call in order for the start example to print and tests to read.
 */
package org.cocos2dx.lib;

import com.seltedor.PlatformCallResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.seltedor.SDKCallback", isInAndroidSdk = false)
public class ShadowSDKCallback {

    /** One call of the script callback, as the engine would receive it. */
    public static class Call {
        public final long callbackid;
        public final boolean removeAfterCall;
        public final int paramNum;
        public final int[] types;
        public final double[] doubles;
        public final String[] strings;

        Call(long callbackid, boolean removeAfterCall, int paramNum, int[] types, double[] doubles, String[] strings) {
            this.callbackid = callbackid;
            this.removeAfterCall = removeAfterCall;
            this.paramNum = paramNum;
            this.types = types.clone();
            this.doubles = doubles.clone();
            this.strings = strings.clone();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("cb " + callbackid + " (" + paramNum + "):");
            for (int i = 0; i < paramNum; i++) {
                sb.append(' ').append(types[i] == PlatformCallResult.TypeDouble ? String.valueOf(doubles[i]) : String.valueOf(strings[i]));
            }
            return sb.toString();
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<Call>();
    public static final List<Integer> orientations = new CopyOnWriteArrayList<Integer>();

    @Implementation
    protected static void nativePlatformCallback(long callbackid, boolean removeAfterCall, int paramNum, int[] types, double[] doubles, String[] strings) {
        calls.add(new Call(callbackid, removeAfterCall, paramNum, types, doubles, strings));
    }

    @Implementation
    protected static void nativeReportOrientation(int orientation) {
        orientations.add(orientation);
    }

    /** Not called by Robolectric for this shadow: tests clear the state themselves. */
    public static void reset() {
        calls.clear();
        orientations.clear();
    }
}
