/*
 * Shared base for the job tests: a per-test device set-up, real media files made in the app's
 * cache, share intents shaped like another app's, and waits that advance Robolectric's paused main
 * looper together with real time. idle steps the looper 10 ms while sleeping 10 ms, so background
 * threads get real time and their posts to the main thread then run; waitUntil repeats that until
 * a condition holds. openEditor combines them: the editor is built from a share, then polled
 * through its private session field until media shows. video needs an ffmpeg executable on the
 * PATH.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the device set-up, media made for the purpose, shares as another app
 * sends them, and waiting for the app's background work.
 */
abstract class AppTestSupport {

    @Before
    public void setUpDevice() {
        StartApp.setUpDevice();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 90 s). */
    static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each step, so one already true returns at once; after 90
        // s of real time the test fails with "timed out waiting".
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Runs the main looper for about ms of real time, its clock advancing with it. */
    static void idle(long ms) {
        // do-while runs at least one step even for 0 ms; a step can take more than 10 ms of real
        // time, so idle(200) advances the looper clock by about 200 ms or less. The final idle()
        // runs whatever is due without moving the clock.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A blue-green underwater-like JPEG gradient, with a camera make in its EXIF. */
    static File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Integer channels from the position: red 20–59 across, green 90–149 down, blue 120–179
        // along the diagonal; in a 400x300 image, pixel (200, 150) is rgb(40, 120, 150).
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, Color.rgb(20 + 40 * x / width, 90 + 60 * y / height, 120 + 60 * (x + y) / (width + height)));
        File file = new File(mediaDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The EXIF make is written after the JPEG is closed, rewriting the file in place; reusing
        // a name overwrites the earlier file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "ReefCam");
        exif.saveAttributes();
        return file;
    }

    /** A test-pattern video made with ffmpeg: 320x240, 25 fps, 4 s, with a tone unless args say otherwise. */
    static File video(String name, String... args) throws Exception {
        File file = new File(mediaDir(), name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine", "-t", "4", "-pix_fmt", "yuv420p"));
        // Extra args go after the fixed options and before the output path, so they act as output
        // options.
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        // Waits with no timeout; a nonzero exit fails the test, and inheritIO shows ffmpeg's
        // errors in the test output.
        assertTrue(process.waitFor() == 0);
        return file;
    }

    static File mediaDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        dir.mkdirs();
        return dir;
    }

    /** A share from another app: EXTRA_STREAM, and ClipData as the system adds it on delivery. */
    static Intent share(String type, File... files) {
        // One file gives ACTION_SEND with a single EXTRA_STREAM and no ClipData; more give
        // ACTION_SEND_MULTIPLE with a list and a ClipData in the same order. An empty call throws
        // at uris.get(0).
        Intent intent = new Intent(files.length > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(type);
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files)
            uris.add(Uri.fromFile(file));
        if (files.length > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++)
                clip.addItem(new ClipData.Item(uris.get(i)));
            intent.setClipData(clip);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return intent;
    }

    /** Starts the editor with the intent and waits until its media is shown. */
    static EditActivity openEditor(Intent intent) {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Only the first item must be loaded; callers sharing several files wait for the rest
        // themselves.
        waitUntil(() -> session(editor).getMediaCount() > 0
                && editor.findViewById(R.id.loadingScreen).getVisibility() != View.VISIBLE);
        return editor;
    }

    static EditHandler session(EditActivity editor) {
        // Read by reflection, so renaming the editor's session field breaks every test at run
        // time, not at compile time.
        return ReflectionHelpers.getField(editor, "session");
    }

    static File saveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "UwEdit");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
