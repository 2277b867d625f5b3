/*
 * Starts the app under Robolectric and writes a screenshot of its launcher screen. setUpDevice
 * must run before the activity is built, so the GL check already sees OpenGL ES 2.0. The main
 * looper is then idled so that posted work has run. Only after that is the decor view drawn into a
 * bitmap and compressed to a file.
 */
package com.renbelia.uwedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The host's part: starts the app under Robolectric the way the phone starts it, from its
 * launcher activity, and writes a PNG of the screen to the path given with -Dscreenshot=...
 * (default target/start.png). Run with: mvn test -Dtest=StartApp -Dscreenshot=/tmp/start.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class StartApp {

    /** A phone that reports OpenGL ES 2.0, which GPUImage asks for before it shows anything. */
    public static void setUpDevice() {
        ConfigurationInfo glEs2 = new ConfigurationInfo();
        glEs2.reqGlEsVersion = 0x20000;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow stores the configuration that ActivityManager.getDeviceConfigurationInfo
        // returns from then on.
        shadowOf(activityManager).setDeviceConfigurationInfo(glEs2);
    }

    @Test
    public void start() throws Exception {
        setUpDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's main looper holds posted runnables until it is idled, so without this the
        // screenshot could miss work the activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout pass. At xhdpi, a density of 2, the 360dp by
        // 760dp screen is 720 by 1520 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
