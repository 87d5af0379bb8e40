package com.utils.core;

import android.app.Application;

import com.lanrevo.ISDKBase;
import com.lanrevo.SDKAgent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The bridge between the game and the SDK: the game calls the SDK through call, and the SDK
 * answers the game through the callbacker.
 */
public class SDKUtils {
    /**
     * Hands each result to the game as {"code":code,"msg":msg}.
     */
    public static class Callbacker {
        public void finish(int code, String msg) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", code);
                result.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKFinish", result.toString());
        }
    }

    private static final Callbacker sCallbacker = new Callbacker();
    private static ISDKBase sSDK = null;

    public static void initApp(Application app) {
        sSDK = SDKAgent.getInstance();
        sSDK.initApp(app);
    }

    public static ISDKBase getSDK() {
        return sSDK;
    }

    public static Callbacker getCallbacker() {
        return sCallbacker;
    }

    /**
     * The game's entry: runs the SDK call named method with the arguments of the JSON object
     * jsonArgs, and gives its result as a string. isMethodSupported and callSuperMethod take the
     * method's name under "method".
     */
    public static String call(String method, String jsonArgs) throws Exception {
        JSONObject json = new JSONObject(jsonArgs == null || jsonArgs.isEmpty() ? "{}" : jsonArgs);
        HashMap<String, String> args = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            args.put(key, json.optString(key));
        }
        if ("isMethodSupported".equals(method)) {
            return String.valueOf(sSDK.isMethodSupported(args.get("method")));
        }
        if ("callSuperMethod".equals(method)) {
            return String.valueOf(SDKAgent.getInstance().callSuperMethod(args.remove("method"), args));
        }
        return String.valueOf(ISDKBase.class.getMethod(method, HashMap.class).invoke(sSDK, args));
    }
}
