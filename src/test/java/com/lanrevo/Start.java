package com.lanrevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import accountserver.AccountServer;

import com.utils.core.SDKUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The program's start (README): the account-server stand-in on this machine, the app launched
 * under Robolectric as Android does, then the game's part: it asks the SDK to log in. Prints what
 * the game receives and saves the screens as target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AccountServer server = AccountServer.start(8765);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.currentTimeMillis());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With frames held, the logo's fade starts at the one frame drawn 20 ms in and is saved
        // 400 ms later, drawn at that time.
        ShadowChoreographer.setPaused(true);
        Activity splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View splashView = splash.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.set(attachInfo.get(splashView), SystemClock.uptimeMillis());
        save(splashView, "splash");
        ShadowChoreographer.setPaused(false);
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            Thread.sleep(50);
        }
        Activity game = launch(shadowOf(splash).getNextStartedActivity());
        idle();
        print();
        save(game.getWindow().getDecorView(), "game");

        SDKUtils.call("login", "{}");
        idle();
        print();
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "login");
        server.stop();
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print() {
        for (String line : Cocos2dxLuaJavaBridge.received) {
            System.out.println("game received " + line);
        }
        Cocos2dxLuaJavaBridge.received.clear();
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
