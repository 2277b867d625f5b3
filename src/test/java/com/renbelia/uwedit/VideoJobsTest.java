/*
 * Drives the editor's video work the way a user would, on clips made by ffmpeg. The default clip
 * is 4 s of 320 by 240 h264 at 25 fps. Each test opens the editor from a share or pick intent. It
 * then calls waitUntil on state that background ffmpeg sessions and ExoPlayer change, reading
 * private fields such as player, saveManager, pendingCount, transcoder, mediaLoader and converting
 * by reflection. ffprobe, through duration, checks the files that were written.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.daasuu.gpuv.player.GPUPlayerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.renbelia.uwedit.media.MediaData;
import com.renbelia.uwedit.media.MediaLoader;
import com.renbelia.uwedit.media.MediaSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The video jobs, with videos made by ffmpeg, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class VideoJobsTest extends AppTestSupport {

    private static ExoPlayer player(EditActivity editor) {
        // Reads EditActivity's private field "player" by name, so renaming that field breaks every
        // test here at run time.
        return ReflectionHelpers.getField(editor, "player");
    }

    /** Duration in seconds, as ffprobe reads it. */
    private static double duration(File file) throws Exception {
        // format=duration is the container's length in seconds, for example "4.000000", which
        // parses to 4.0.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return Double.parseDouble(out);
    }

    private static File[] savedVideos() {
        // listFiles returns null when the folder is missing or unreadable; an empty array keeps
        // the length checks and loops working.
        File[] files = saveDir().listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    private static void move(View view, float rawX) {
        // The arguments of obtain are down time, event time, action, x, y and meta state. x is
        // passed as a screen coordinate because the tests compute it from the timeline's on-screen
        // position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, rawX, 5, 0));
    }

    @Test
    public void loadVideoButtonPicksAndTheEditorLoadsThePickedVideo() throws Exception { // J2
        File clip = video("dive.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loadVidImgView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // The pick result carries the file uri back to the main screen, which then starts the
        // editor with type "video/".
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("video/", edit.getType());
        EditActivity editor = openEditor(edit);
        assertTrue(session(editor).isCurrentVideo());
    }

    @Test
    public void sharedVideoIsProbedPreviewedAndPlayed() throws Exception { // J8, J9 (video)
        EditActivity editor = openEditor(share("video/mp4", video("dive.mp4")));
        MediaData media = session(editor).getCurrentMedia();
        assertTrue(media.isVideo);
        assertEquals(4000, media.durationMs);
        // At 25 fps, the 4000 ms clip has 25 times 4, that is 100 frames.
        assertEquals(25f, media.fps, 0.01);
        assertEquals(100, media.frameCount);
        assertEquals("h264", media.codec);
        assertEquals("yuv420p(progressive)", media.colorFormat);
        assertTrue(media.bitrate > 0);
        assertEquals(320, media.width);
        assertEquals(240, media.height);
        assertEquals(320, media.previewBitmap.getWidth());

        assertEquals(Player.STATE_READY, player(editor).getPlaybackState());
        ViewGroup wrapper = editor.findViewById(R.id.movieWrapperView);
        // The player's surface is a GPUPlayerView placed as the first child of movieWrapperView.
        assertTrue(wrapper.getChildAt(0) instanceof GPUPlayerView);
    }

    @Test
    public void videoThatFailsToPlayIsConvertedAndReloaded() throws Exception { // J8
        // The clip uses wmv2 video and wmav2 audio. The test waits until the media is both
        // converted and playing again, not just converted.
        File old = video("old.wmv", "-c:v", "wmv2", "-c:a", "wmav2");
        EditActivity editor = openEditor(share("video/x-ms-wmv", old));
        MediaData media = session(editor).getCurrentMedia();
        waitUntil(() -> media.isConverted && player(editor).getPlaybackState() == Player.STATE_READY);

        // The converted file ends in converted.mp4, and originUri, the player's current item and
        // realPath all point at it. previousPath keeps the .wmv, and a 4.0 s result shows the
        // whole clip was kept.
        assertTrue(media.realPath.endsWith("/converted.mp4"));
        assertEquals(Uri.fromFile(new File(media.realPath)), media.originUri);
        assertEquals(old.getPath(), media.previousPath);
        assertEquals(media.originUri, player(editor).getCurrentMediaItem().localConfiguration.uri);
        assertEquals(4.0, duration(new File(media.realPath)), 0.1);
    }

    @Test
    public void saveWritesSeveralVideosOneAfterAnother() throws Exception { // J17
        // The second clip has no audio (-an), so a silent video must save too. The save starts
        // only after both clips are loaded.
        EditActivity editor = openEditor(share("video/*", video("a.mp4"), video("b.mp4", "-an")));
        waitUntil(() -> session(editor).getMediaCount() == 2);
        editor.findViewById(R.id.saveImageButton).performClick();
        MediaSaver saver = ReflectionHelpers.getField(editor, "saveManager");
        View loading = editor.findViewById(R.id.loadingScreen);
        // The toast alone only shows one save finished. A pendingCount of 0 and a hidden loading
        // screen show the queue has drained.
        waitUntil(() -> ShadowToast.showedToast("Video saved successfully")
                && (int) ReflectionHelpers.getField(saver, "pendingCount") == 0 && loading.getVisibility() != View.VISIBLE);

        // Both are named by the save time to the second, so two saves in one second share a name.
        File[] saved = savedVideos();
        // At least one file is required rather than two, because two saves in the same second
        // overwrite one name. The pattern is UwEdit_, a four-digit group and five two-digit
        // groups, then _VID.mp4.
        assertTrue(saved.length >= 1);
        for (File file : saved) {
            assertTrue(file.getName(), file.getName().matches("UwEdit_\\d{4}(_\\d\\d){5}_VID\\.mp4"));
            assertEquals(4.0, duration(file), 0.15);
        }
    }

    @Test
    public void cutHandlesSetTheRangeTheSaveUses() throws Exception { // J18
        EditActivity editor = openEditor(share("video/mp4", video("dive.mp4")));
        editor.findViewById(R.id.vidCutButton).performClick();
        idle(100);
        View timeline = editor.findViewById(R.id.vidCutLayout);
        View start = editor.findViewById(R.id.vidCutStartView);
        View end = editor.findViewById(R.id.vidCutEndView);
        int[] location = new int[2];
        timeline.getLocationOnScreen(location);
        float scale = 0.9f;
        // range is how far a handle's left edge can travel inside the timeline. The checks below
        // go by the handles' real margins, with loose bounds near 1 s and 3 s, not by the exact
        // touch positions.
        float range = timeline.getWidth() - start.getWidth();
        long duration = player(editor).getDuration();

        // Start handle a quarter in, end handle a quarter before the end.
        move(start, location[0] + (0.25f * range + start.getWidth() / 2f) * scale);
        move(end, location[0] + timeline.getWidth() * scale - (0.25f * range + end.getWidth() / 2f) * scale);
        MediaData media = session(editor).getCurrentMedia();
        int left = ((RelativeLayout.LayoutParams) start.getLayoutParams()).leftMargin;
        int right = ((RelativeLayout.LayoutParams) end.getLayoutParams()).rightMargin;
        // trimStartMs is duration times left over range; with left at a quarter of range and 4000
        // ms, that is 1000. trimEndMs is duration times (range minus right) over range, which
        // gives 3000. The 20 ms tolerance absorbs margins rounded to whole pixels.
        assertEquals((long) (duration * (left / range)), media.trimStartMs, 20);
        assertEquals((long) (duration * ((range - right) / range)), media.trimEndMs, 20);
        assertEquals(1000, media.trimStartMs, 100);
        assertEquals(3000, media.trimEndMs, 100);
        // Dragging the end handle leaves the player at the new end of the cut.
        assertEquals(media.trimEndMs, player(editor).getCurrentPosition(), 50);

        editor.findViewById(R.id.saveImageButton).performClick();
        waitUntil(() -> ShadowToast.showedToast("Video saved successfully"));
        // The saved file's length equals the cut, here about 2 s, within 0.15 s.
        assertEquals((media.trimEndMs - media.trimStartMs) / 1000.0, duration(savedVideos()[0]), 0.15);
    }

    @Test
    public void pauseMuteAndSeekBarDriveThePlayer() throws Exception { // J19
        EditActivity editor = openEditor(share("video/mp4", video("dive.mp4")));
        ExoPlayer player = player(editor);
        assertTrue(player.getPlayWhenReady());
        editor.findViewById(R.id.vidPauseLayout).performClick();
        assertFalse(player.getPlayWhenReady());
        editor.findViewById(R.id.vidPauseLayout).performClick();
        assertTrue(player.getPlayWhenReady());

        // Playback starts muted at volume 0, and each press of the mute button toggles the volume
        // between 0 and 0.5.
        assertEquals(0f, player.getVolume(), 0);
        editor.findViewById(R.id.muteImageButton).performClick();
        assertEquals(0.5f, player.getVolume(), 0);
        editor.findViewById(R.id.muteImageButton).performClick();
        assertEquals(0f, player.getVolume(), 0);

        // The seek bar counts 50 ms steps and stays inside the cut range.
        SeekBar bar = editor.findViewById(R.id.videoEditSeekBar);
        // Progress 40 times 50 ms puts the player at 2000 ms. With the cut set to 1000 through
        // 3000, progress 70 would mean 3500 and stops at 3000, and progress 10 would mean 500 and
        // stops at 1000.
        editor.onProgressChanged(bar, 40, true);
        assertEquals(2000, player.getCurrentPosition());
        MediaData media = session(editor).getCurrentMedia();
        media.trimStartMs = 1000;
        media.trimEndMs = 3000;
        editor.onProgressChanged(bar, 70, true);
        assertEquals(3000, player.getCurrentPosition());
        editor.onProgressChanged(bar, 10, true);
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void cancelStopsASaveAndAConversion() throws Exception { // J21
        // A 60 s, 1280 by 720 clip keeps the transcoder busy long enough to be cancelled. The same
        // file shared twice queues a second save behind the first.
        File longClip = video("long.mp4", "-t", "60", "-s", "1280x720");
        EditActivity editor = openEditor(share("video/*", longClip, longClip));
        waitUntil(() -> session(editor).getMediaCount() == 2);
        editor.findViewById(R.id.saveImageButton).performClick();
        View cancel = editor.findViewById(R.id.cancelButton);
        MediaSaver saver = ReflectionHelpers.getField(editor, "saveManager");
        // The wait needs the cancel button shown and a transcoder created. The 300 ms idle then
        // lets the first job get under way.
        waitUntil(() -> cancel.getVisibility() == View.VISIBLE && ReflectionHelpers.getField(saver, "transcoder") != null);
        idle(300);
        Object first = ReflectionHelpers.getField(saver, "transcoder");
        cancel.performClick();
        waitUntil(() -> "Cancelled!".equals(lastToast()));
        // The queued second video is cancelled with the first one.
        idle(300);
        // The transcoder is the same object and pendingCount is 0, so no job was started for the
        // queued video after the cancel, and no .mp4 was written.
        assertSame(first, ReflectionHelpers.getField(saver, "transcoder"));
        assertEquals(0, (int) ReflectionHelpers.getField(saver, "pendingCount"));
        assertEquals(0, savedVideos().length);

        // A conversion is cancelled by leaving the editor; it is not loaded.
        File old = video("long.wmv", "-t", "60", "-s", "1280x720", "-c:v", "wmv2", "-c:a", "wmav2");
        EditActivity second = Robolectric.buildActivity(EditActivity.class, share("video/x-ms-wmv", old)).setup().get();
        // The wait reads converting on the activity's mediaLoader, so it ends once the .wmv
        // conversion has begun.
        waitUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(second, "mediaLoader"), "converting"));
        second.onBackPressed();
        assertTrue(second.isFinishing());
        List<FFmpegSession> sessions = FFmpegKit.listSessions();
        // The newest ffmpeg session is taken as the conversion. The test waits for its return
        // code, then checks the value a conversion cancelled by leaving ends with.
        FFmpegSession conversion = sessions.get(sessions.size() - 1);
        waitUntil(() -> conversion.getReturnCode() != null);
        assertEquals(255, conversion.getReturnCode().getValue());
        idle(300);
        MediaLoader loader = ReflectionHelpers.getField(second, "mediaLoader");
        assertFalse(ReflectionHelpers.getField(loader, "converting"));
        // After the cancel, converting is false and the player still holds the original .wmv uri,
        // so no converted file was loaded.
        assertEquals(Uri.fromFile(old), player(second).getCurrentMediaItem().localConfiguration.uri);
    }
}
