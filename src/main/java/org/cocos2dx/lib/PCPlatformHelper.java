/*
 * Answers platform queries for native code: the external storage path, the package name, available
 * system memory and the summed private Dalvik memory of running processes. Each query is static
 * and reads the one Activity stored by init. The memory queries use that Activity directly, so
 * init must run before them. getPackageName returns an empty string when no Activity is set.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.util.List;

// used for call java api about platform 
public class PCPlatformHelper {
    private static String TAG = "PCPlatformHelper";

    /**
     * Set only by init. Every query uses it for the context or for system services.
     */
    private static Activity sActivity = null;

    public static void init(Activity activity)
    {
        PCPlatformHelper.sActivity = activity;
    }
    public static String getExternalStoragePath() {
        String path = "";
        // On Android Q and later the path stays empty. Below Q it is filled only when storage is
        // mounted and the directory exists as a directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                if (sdcardDir != null) {
                    if (sdcardDir.exists()) {
                        if (sdcardDir.isDirectory()) {
                            path = sdcardDir.getAbsolutePath();
                            Log.d(TAG, "getExternalStoragePath: -" + path + "-");
                        }
                    }
                }
            }
        }
        return path;
    }
    public static String getPackageName() {
        String packageName = "";
        if (PCPlatformHelper.sActivity != null) {
            packageName = PCPlatformHelper.sActivity.getApplication().getPackageName();
        }
        return packageName;     
    }


    public static String getSysAvailableMemory() {
        ActivityManager am = (ActivityManager)sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; the Activity context is passed in to format it as a readable size
        // string.
        return formateFileSize(mi.availMem);
    }

    public static String getRunningAppProcessInfo() {
        ActivityManager am = (ActivityManager)sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
 
        int totalMemory = 0;
        // Makes one getProcessMemoryInfo call per returned pid and adds that process's
        // dalvikPrivateDirty, which is in kilobytes.
        for (ActivityManager.RunningAppProcessInfo p: processList) {
            android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{p.pid});
            totalMemory += memInfo[0].dalvikPrivateDirty;
        }
        // Integer division truncates, so 3000 kB gives "2".
        return String.valueOf(totalMemory/1024);//memory M
    }

    private static String formateFileSize(long size) {
        return Formatter.formatFileSize(PCPlatformHelper.sActivity, size);
    }
}
