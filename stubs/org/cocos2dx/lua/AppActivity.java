/*
 * Stand-in for the Cocos2d-x Lua template's activity (not the engine). The engine's debug flag is
 * read from the JVM system property cocos2dx.debug; false when unset.
 */
package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static boolean nativeIsDebug() {
        return Boolean.getBoolean("cocos2dx.debug");
    }
}
