/*
 * Runs the app's launcher activity under Robolectric from a plain main method and saves a PNG of
 * its first screen. main puts the output path in a system property, runs the nested Screen test
 * through JUnitCore, prints any failure traces and exits with 0 on success or 1 otherwise. Screen
 * resolves the launch intent the package manager gives for the app, starts that activity, idles
 * the main looper and draws its root view into a bitmap.
 */
package br.com.jalsavex.mylook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric, the host, creates the launcher activity the way a launcher does and the
 * screen it shows is written to a PNG (the first argument).
 */
public class Launcher {

    public static void main(String[] args) {
        // The path travels through a system property because JUnitCore gives the test no
        // arguments. Without an argument it defaults to target/main-screen.png.
        System.setProperty("launcher.png", args.length > 0 ? args[0] : "target/main-screen.png");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "screen written to " + System.getProperty("launcher.png") : "start failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        @Test
        public void start() throws Exception {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The activity class comes from the manifest's launcher entry, so it is loaded by name
            // rather than fixed in code.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView().getRootView();
            // The bitmap takes the root view's laid-out size, which the qualifiers set.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("launcher.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
