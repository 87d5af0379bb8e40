package com.lanrevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.os.Debug;

import org.cocos2dx.lib.PCPlatformHelper;
import org.cocos2dx.lua.DebugTool;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

public class PlatformTest extends GameHarness {
    @Test
    public void checkPermissionAsksForStorageWithItsOwnCode() {
        VieMainActivity activity = launchGame();
        activity.checkPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2047, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VieMainActivity granted = launchGame();
        granted.checkPermission();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    /** Robolectric's ActivityManager gives no per-process memory: here each process has its pid in KB. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void platformInfoBeforeAndAfterInit() throws Exception {
        setStatic(PCPlatformHelper.class, "sActivity", null);
        assertEquals("", PCPlatformHelper.getPackageName());
        VieMainActivity activity = launchGame();
        assertEquals("com.and.vieproj", PCPlatformHelper.getPackageName());
        assertEquals("", PCPlatformHelper.getExternalStoragePath());  // API 29 and up
        assertFalse(PCPlatformHelper.getSysAvailableMemory().isEmpty());

        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int kilobytes : new int[]{3000, 1200}) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.pid = kilobytes;
            processes.add(process);
        }
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(processes);
        assertEquals("4", PCPlatformHelper.getRunningAppProcessInfo());
    }

    @Test
    public void debugInfoParsesItsCommandLine() {
        assertEquals("https://api.server.example/global/index.php/", DebugTool.getDebugInfo("vms_url"));
        assertEquals("3", DebugTool.getDebugInfoByKeyValue("vmsTargetVersion"));
        assertEquals("", DebugTool.getDebugInfo(null));
        assertEquals("", DebugTool.getDebugInfo("nothing"));
        assertTrue(DebugTool.getMidasRelease());

        DebugTool.setDebugInfo("midas_release=false&vmsTargetVersion=4=5");
        assertFalse(DebugTool.getMidasRelease());
        assertEquals("4", DebugTool.getDebugInfo("vmsTargetVersion"));
        DebugTool.setDebugInfo("midas_release=true");
        assertFalse(DebugTool.getMidasRelease());
        DebugTool.setDebugInfo("vmsTargetVersion=&flag");
        assertEquals("", DebugTool.getDebugInfo("vmsTargetVersion"));
    }
}
