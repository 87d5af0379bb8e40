package com.playcrab.kof;

import android.app.Activity;

/**
 * Holds the game activity for the engine's side.
 */
public class Wrapper {
    private static Wrapper sInstance = null;
    public Activity m_app_activity = null;

    public static Wrapper getInstance() {
        if (sInstance == null) {
            sInstance = new Wrapper();
        }
        return sInstance;
    }
}
