/*
 * Passes the game activity's lifecycle events and activity results on to the SDK object returned
 * by SDKUtils.getSDK(), which is set up in onCreate.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.utils.core.SDKUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.PCPlatformHelper;

/**
 * The game activity: sets up the platform helper and the SDK, and hands the SDK the activity's
 * lifecycle and results.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform helper is initialised before the SDK receives onCreate.
        PCPlatformHelper.init(this);
        SDKUtils.getSDK().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.getSDK().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.getSDK().onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown, while the activity is still intact.
        SDKUtils.getSDK().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtils.getSDK().onActivityResult(requestCode, resultCode, data);
    }
}
