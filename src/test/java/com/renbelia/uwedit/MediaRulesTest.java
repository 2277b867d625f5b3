/*
 * Checks the media layer's rules against real files made on the host. PresetHandler must fill
 * custom preset slots and keep them, MediaSaver must name and format saved images, MediaLoader
 * must probe awkward names and rotated video, and VideoConverter must rewrite media or report a
 * failure. Pictures and clips come from the AppTestSupport helpers image, video, saveDir and
 * mediaDir. The helper probe runs ffprobe as a separate process to read back what the converter
 * wrote. The saver, loader and converter each take the application plus an activity, so every test
 * builds a fresh activity first.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renbelia.uwedit.media.ConversionListener;
import com.renbelia.uwedit.media.MediaData;
import com.renbelia.uwedit.media.MediaLoader;
import com.renbelia.uwedit.media.MediaSaver;
import com.renbelia.uwedit.media.VideoConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules under loading, converting and saving media, and under the custom presets. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest extends AppTestSupport {

    /**
     * setup drives the activity through create, start and resume, so the object returned is a
     * live, resumed activity.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asks ffprobe for one entry of one stream and prints bare values. A rate comes back as a
     * fraction and is divided, so "25/1" gives 25.0, while a plain value such as a sample rate is
     * parsed as it stands. The output is read to its end before waitFor, so the process never
     * stalls on a full pipe.
     */
    private static double probe(File file, String stream, String entry) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                entry, "-of", "csv=p=0", file.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        String[] parts = out.split("/");
        return parts.length == 2 ? Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]) : Double.parseDouble(out);
    }

    @Test
    public void customPresetsTakeTheFirstFreeSlotUpToTenAndPersist() {
        PresetHandler presets = new PresetHandler(RuntimeEnvironment.getApplication());
        MediaData media = new MediaData();
        media.edits.values[EditType.EditAmount.getValue()] = 42;
        // The first save lands in slot 7, so custom slots start there. Once 7 is removed, the next
        // save reuses 7 instead of taking 9. The loop then fills 9 through 16, ten slots in all,
        // and the eleventh save is refused with -1.
        assertEquals(7, presets.saveCustomPreset(media));
        assertEquals(8, presets.saveCustomPreset(media));
        presets.removeCustomPreset(7);
        assertEquals(7, presets.saveCustomPreset(media));
        for (int i = 2; i < 10; i++)
            assertEquals(7 + i, presets.saveCustomPreset(media));
        assertTrue(presets.isCustomPresetsFull());
        assertEquals(-1, presets.saveCustomPreset(media));

        // A second handler on the same application still finds slot 16 with the edit value 42, so
        // saved presets outlive the handler that wrote them.
        PresetHandler reopened = new PresetHandler(RuntimeEnvironment.getApplication());
        assertEquals(42, reopened.getPreset(16).values[EditType.EditAmount.getValue()]);
    }

    @Test
    public void takenImageNamesGetTheFirstFreeNumberAndPngIsAnOption() throws Exception {
        MediaSaver saver = new MediaSaver(RuntimeEnvironment.getApplication(), activity());
        saver.setImageDirectory(saveDir().getPath() + "/");
        saver.setImagePrefix("UwEdit_");
        saver.setImageSuffix("_IMG");
        saver.setUseSourceNames(true);
        MediaData media = new MediaData();
        File source = image("reef.jpg", 40, 30);
        media.originUri = Uri.fromFile(source);
        media.filename = "reef";
        media.renderedBitmap = BitmapFactory.decodeFile(source.getPath());

        // The same media three times in one batch gets the bare name first, then _0 and _1, the
        // lowest numbers still free. Format 1 gives PNG, and since no PNG of that name exists yet,
        // it takes the bare name.
        assertEquals(1, saver.saveAll(new ArrayList<>(Arrays.asList(media, media, media)), false));
        saver.setImageFormat(1);
        assertEquals(1, saver.saveAll(new ArrayList<>(Collections.singletonList(media)), false));

        String[] names = saveDir().list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("UwEdit_reef_IMG.jpg", "UwEdit_reef_IMG.png", "UwEdit_reef_IMG_0.jpg",
                "UwEdit_reef_IMG_1.jpg"), Arrays.asList(names));
        // Decoding with Options fills outMimeType from the file's header, so this checks the bytes
        // are PNG, not only the extension.
        BitmapFactory.Options png = new BitmapFactory.Options();
        BitmapFactory.decodeFile(new File(saveDir(), "UwEdit_reef_IMG.png").getPath(), png);
        assertEquals("image/png", png.outMimeType);
    }

    @Test
    public void probeReadsQuotedPathsAndSwapsSidesForAQuarterTurn() throws Exception {
        File odd = video("my \"dive\" clip.mp4");
        // ffmpeg writes the quarter-turn display matrix when it copies the stream.
        File turned = new File(mediaDir(), "turned.mp4");
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", video("upright.mp4").getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90", turned.getPath()).inheritIO().start().waitFor();
        MediaLoader loader = new MediaLoader(RuntimeEnvironment.getApplication(), activity());

        // The spaces and double quotes in the file name must survive the loader's probe; the clip
        // is 4000 ms long and 320 pixels wide.
        MediaData plain = loader.loadVideoUris(Collections.singletonList(Uri.fromFile(odd))).get(0);
        assertEquals(4000, plain.durationMs);
        assertEquals(320, plain.width);
        // The copy carries a 90° rotation, so the 320 by 240 source is reported as 240 wide and
        // 320 high.
        MediaData quarter = loader.loadVideoUris(Collections.singletonList(Uri.fromFile(turned))).get(0);
        assertEquals(240, quarter.width);
        assertEquals(320, quarter.height);
    }

    @Test
    public void conversionRewritesTheMediaOrReportsAFailure() throws Exception {
        // The clip is made at 30 fps, and the fields mirror it: 30 fps times 4000 ms is 120
        // frames. With setForceFps on, the conversion yields 25 fps, and 25 times 4 s is the 100
        // frames asserted below.
        File clip = video("fast.mp4", "-r", "30");
        MediaData media = new MediaData();
        media.originUri = Uri.fromFile(clip);
        media.realPath = clip.getPath();
        media.fps = 30;
        media.durationMs = 4000;
        media.frameCount = 120;
        VideoConverter converter = new VideoConverter(RuntimeEnvironment.getApplication(), activity());
        converter.setForceFps(true);
        // The listener writes into an array because a local captured by an anonymous class must be
        // effectively final. done[0] means completed and done[1] means failed.
        boolean[] done = new boolean[2];
        ConversionListener listener = new ConversionListener() {
            @Override
            public void onProgress(int frame) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onFailed() {
                done[1] = true;
            }
        };
        converter.convert(media, listener);
        waitUntil(() -> done[0]);

        // After a rewrite, the old path moves to previousPath, the original uri to sourceUri, and
        // realPath points at the new file.
        assertEquals(clip.getPath(), media.previousPath);
        assertEquals(Uri.fromFile(clip), media.sourceUri);
        assertTrue(media.isConverted);
        assertEquals(25f, media.fps, 0);
        assertEquals(100, media.frameCount);
        File converted = new File(media.realPath);
        // ffprobe confirms the written file itself runs at 25 fps with 44100 Hz audio, not just
        // the fields on MediaData.
        assertEquals(25.0, probe(converted, "v:0", "stream=r_frame_rate"), 0.01);
        assertEquals(44100, probe(converted, "a:0", "stream=sample_rate"), 0);
        assertNotNull(converted.getParentFile());

        // Sound alone has no video to convert: ffmpeg ends with an error, and the media stays as it was.
        File sound = new File(mediaDir(), "sound.m4a");
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine", "-t", "1", sound.getPath())
                .inheritIO().start().waitFor();
        MediaData audio = new MediaData();
        audio.originUri = Uri.fromFile(sound);
        audio.realPath = sound.getPath();
        // The same listener is reused; done[0] is already true from the first run, so only done[1]
        // can mark this outcome.
        converter.convert(audio, listener);
        waitUntil(() -> done[1]);
        assertFalse(audio.isConverted);
        assertEquals(sound.getPath(), audio.realPath);
    }
}
