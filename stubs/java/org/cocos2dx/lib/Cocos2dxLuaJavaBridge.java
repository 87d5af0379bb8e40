// Stand-in for the game engine's (cocos2d-x) Java-to-Lua bridge; the engine and its scripts are not part of this project.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /**
     * What the game has received, in order, as "function: value".
     */
    public static final List<String> received = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String functionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", functionName + ": " + value);
        received.add(functionName + ": " + value);
        return 0;
    }
}
