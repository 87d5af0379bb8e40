/*
 * Declares everything the game can ask of an SDK, with SDKAgent as the implementation SDKUtils
 * drives. SDKUtils.call finds methods by name with a single HashMap parameter, so only those
 * methods can be reached that way. Each map is built from a flat JSON object, and every value
 * arrives as a string. The other methods mirror Activity lifecycle, key, result and permission
 * callbacks by their signatures.
 */
package com.lanrevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * What the game asks of an SDK; SDKAgent implements it and SDKUtils drives it.
 */
public interface ISDKBase {
    boolean initAgent(HashMap<String, String> args);
    boolean isInitAgent();
    boolean login(HashMap<String, String> args);
    boolean logout(HashMap<String, String> args);
    boolean switchUser(HashMap<String, String> args);
    boolean charge(HashMap<String, String> args);
    String getSupportedMethods(HashMap<String, String> args);
    /**
     * SDKUtils.call answers this one specially, taking the name from the "method" key.
     */
    boolean isMethodSupported(String methodName);
    boolean trackEvent(HashMap<String, String> args);
    boolean trackAdjustEvent(HashMap<String, String> args);
    boolean openUserCenter(HashMap<String, String> args);
    boolean sendUserInfo(HashMap<String, String> args);
    String showCustomService(HashMap<String, String> args);
    void initApp(Application app);
    boolean askExitGame();
    boolean onKeyDown(int keyCode, KeyEvent event);
    boolean isSupportSDKExitGame();
    void exitGame();
    void onCreate(Activity app, Bundle savedInstanceState);
    void onResume();
    void onPause();
    void onStart();
    void onStop();
    void onDestroy();
    void onSaveInstanceState(Bundle savedInstanceState);
    void onRestart();
    void onNewIntent(Intent intent);
    void finish();
    void onConfigurationChanged(Configuration newConfig);
    void onWindowFocusChanged(boolean hasFocus);
    void onAttachedToWindow();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * These permissions are the ones to pass to the runtime permission request.
     */
    String[] listPermissions();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
