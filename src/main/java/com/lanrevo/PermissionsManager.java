package com.lanrevo;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for the permissions the game needs.
 */
public class PermissionsManager {
    private static PermissionsManager sInstance = null;
    private Activity mActivity = null;

    public static PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Asks only for the permissions not granted yet; the answer reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
