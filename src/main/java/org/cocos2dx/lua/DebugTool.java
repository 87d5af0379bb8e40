/*
 * Keeps debug settings parsed from an ampersand-separated key=value string in a static JSON
 * object. A static initializer seeds it from a fixed command line, so lookups work before any
 * other call. Later setDebugInfo calls add or overwrite keys. Lookups return an empty string for a
 * null, empty or unknown key.
 */
package org.cocos2dx.lua;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugTool {
    private static JSONObject debugInfo = new JSONObject();
    /**
     * Stays true unless an entry midas_release=false is parsed. Nothing sets it back to true.
     */
    private static boolean   midasRelease = true;
    static{
        String g_cmdLine = "vms_url=https://api.server.example/global/index.php/&DEBUG_OPEN_SECURITY=false&vmsTargetVersion=3";
        setDebugInfo(g_cmdLine);
    }
    public static boolean getMidasRelease(){
        return midasRelease;
    }
    public static String getDebugInfo(String key) {
        if (key == null || "".equals(key)) {
            return "";
        }
        return debugInfo.optString(key, "");
    }

    /**
     * Gives the same result as getDebugInfo.
     */
    public static String getDebugInfoByKeyValue(String key) {
        return getDebugInfo(key);
    }

    public static void setDebugInfo(String params) {
        if (params == null) {
            return;
        }

        // For "a=1&b=2" the entries are "a=1" and "b=2"; each is stored as its own key.
        String entries[] = params.split("&");

        try {
            for(final String entry : entries) {
                // The value is the text between the first and second "="; an entry with no "=" is skipped.
                String keyValues[] = entry.split("=", -1);
                if (keyValues.length < 2) continue;

                if ("midas_release".equals(keyValues[0]) && "false".equals(keyValues[1])) {
                    midasRelease = false;
                }

                // A repeated key overwrites its earlier value, so "a=1&a=2" leaves "2".
                debugInfo.put(keyValues[0], keyValues[1]);
            }
            Log.d("DebugTool", "debugInfo: " + debugInfo.toString());
        } catch (JSONException exception) {
            Log.e("DebugTool", "set debug info error");
            exception.printStackTrace();
        }
    }
}
