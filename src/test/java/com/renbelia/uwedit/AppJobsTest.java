/*
 * Drives the start screen, the settings screen and the editor through Robolectric as a user would,
 * then checks toasts, started intents, log lines, theme attributes and the default shared
 * preferences. Each test builds fresh activities after the inherited set-up, seeds preferences
 * with commit() before building them, and lets background work finish through idle or waitUntil
 * before asserting. Purchase flows are followed only as far as their "SKU details response" log
 * and an unchanged "doremoveads" preference, so every test here runs unpaid. Media comes from
 * AppTestSupport's image and video helpers and reaches the editor as a share intent.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** The start screen, the purchase gate, the settings and the rest of the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class AppJobsTest extends AppTestSupport {

    /**
     * Every key the settings screen must offer; the list test fails on the first key
     * findPreference cannot find, so renaming or dropping a preference means updating this array.
     */
    private static final String[] SETTINGS = {"buyproversionpref", "unhideallpresets", "pickimgsavelocation",
            "pickvidsavelocation", "pickcustomwatermark", "restorewatermark", "imgprefixpref", "imgsuffixpref",
            "vidprefixpref", "vidsuffixpref", "postsavebehaviour", "image_picking_pref", "batch_picking_pref",
            "video_picking_pref", "video_batch_picking_pref", "darkmodeenabled", "keepnamessetting",
            "force_watermark", "usepngoutfiletype", "keepdatetime", "keepvideobitrate", "forcex264", "force25fps",
            "forcebaseprofile", "leaveconvvid", "disableconversion", "enable_debug_info", "debugoption1",
            "debug_mode", "force_non_pro", "editchosersensitivitysetting", "jpgqualitysetting",
            "watermarksizesetting"};
    /**
     * Keys that must be disabled and end their title in "(PRO)" while unpaid; each also appears in
     * SETTINGS, whose loop runs first, so a missing key fails there before isEnabled could throw
     * on null.
     */
    private static final String[] PRO_SETTINGS = {"imgprefixpref", "imgsuffixpref", "vidprefixpref",
            "vidsuffixpref", "keepnamessetting", "postsavebehaviour", "pickcustomwatermark", "restorewatermark",
            "watermarksizesetting", "force_watermark"};

    /**
     * Resolves isLightTheme through the activity's theme, following references; any nonzero data
     * counts as light, so a dark theme, where the boolean resolves false, returns false.
     */
    private static boolean lightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /**
     * Keeps only message text, in logging order; the tests use contains(), so a message must equal
     * the expected string exactly.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Calls the listener directly rather than through the preference list, so the preference must
     * have a click listener or this throws NullPointerException.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Decodes the resource afresh and compares pixels with Bitmap.sameAs, proving which artwork is
     * shown; the cast throws if the view's drawable is not a BitmapDrawable.
     */
    private static boolean sameImage(ImageView view, int drawable) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    /**
     * Makes one real edit: opens the adjustments panel and drags right along y = 300 from x 100 to
     * 300. The first 30 px move starts the drag, and by the tenth-of-the-distance rule checked in
     * ImageJobsTest the current edit ends near 20, enough for the editor to treat the session as
     * edited.
     */
    private static void adjustOnce(EditActivity editor) {
        editor.findViewById(R.id.adjustmentsButton).performClick();
        View area = editor.findViewById(R.id.editChoserTouchLayout);
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
            area.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 300, 0));
    }

    @Test
    public void batchButtonsArePro() { // J3
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView images = main.findViewById(R.id.loadImgMultiImgView);
        ImageView videos = main.findViewById(R.id.loadVidMultiImgView);
        assertTrue(sameImage(images, R.drawable.imgmultipro));
        assertTrue(sameImage(videos, R.drawable.videomultipro));

        // Unpaid, a tap on the image batch button only shows the PRO toast; the video tap is
        // checked by the toast count rather than its text, and neither may start an activity.
        images.performClick();
        assertEquals("Batch mode is only available in the PRO version", lastToast());
        videos.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void removeAdsStartsThePurchaseAndTheAppStaysUnpaid() { // J4
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.removeAdsButtonMain).performClick();
        // The purchase start works through callbacks on the main looper, so 200 ms of looper time
        // must pass before its log lines exist; the preference and the still-visible button show
        // that nothing was granted.
        idle(200);
        assertTrue(logs("MainActivity").contains("Starting purchase.."));
        assertTrue(logs("MainActivity").contains("SKU details response"));
        assertFalse(prefs().getBoolean("doremoveads", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeAdsButtonMain).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettingsAndDarkModeThemesTheScreens() { // J5
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(lightTheme(main));
        main.findViewById(R.id.settingsButtonMain).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(lightTheme(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()));

        // commit() writes synchronously, so activities built afterwards read dark mode; the
        // activities built before are not checked again.
        prefs().edit().putBoolean("darkmodeenabled", true).commit();
        assertFalse(lightTheme(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertFalse(lightTheme(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()));
    }

    @Test
    public void unpaidTheEditorStaysAfterSavingAndNoPickerReopens() throws Exception { // J6
        // With the picker-on-start preference set, the last check shows that building MainActivity
        // after this save still starts no activity.
        prefs().edit().putBoolean("openpickimgonstart", true).commit();
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        // Without debug info the log is not dumped, and never to shared storage.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "UwEdit").exists());
        editor.findViewById(R.id.saveImageButton).performClick();
        waitUntil(() -> "Saved".equals(lastToast()));
        // Gives the post-save behaviour 300 ms of looper time, so isFinishing is read after any
        // finish it might post.
        idle(300);
        assertFalse(editor.isFinishing());

        // Clears the recorded started activities, so the check below sees only what the new
        // MainActivity starts, not intents left from the editor run.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingTheEditorAsksFirstWhenThereAreUnsavedEdits() throws Exception { // J22
        File image = image("a.jpg", 400, 300);
        EditActivity untouched = openEditor(share("image/jpeg", image));
        // With no edits the open button leaves at once, without asking.
        untouched.findViewById(R.id.openButton).performClick();
        assertTrue(untouched.isFinishing());

        EditActivity edited = openEditor(share("image/jpeg", image));
        adjustOnce(edited);
        // After one edit, back does not finish the editor; only the dialog's positive button does,
        // and idle(50) lets that click's work run before isFinishing is read.
        edited.onBackPressed();
        assertFalse(edited.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(edited.isFinishing());
    }

    @Test
    public void enoughGoodSavesAskForAReview() throws Exception { // J23
        // Seeds 11 good saves and a gap of 3; opening the editor attempts the prompt, which fails
        // in this environment and logs the message waited for.
        prefs().edit().putInt("numgoodimgsaves", 11).putInt("reviewshowdiff", 3).commit();
        openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        waitUntil(() -> logs("EditActivity").contains("Failed to show review prompt, tasl was not successful"));

        // After the attempt the gap is stored as 6 and the last-shown value begins with today's
        // yyyyMMdd date; startsWith leaves room for anything stored after it.
        assertEquals(6, prefs().getInt("reviewshowdiff", 0));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(prefs().getString("lastreviewpromptshown", "").startsWith(today));
    }

    @Test
    public void editorRemoveAdsStartsThePurchase() throws Exception { // J24
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        editor.findViewById(R.id.removeAdsButtonEdit).performClick();
        idle(200);
        assertTrue(logs("EditActivity").contains("SKU details response"));
        assertFalse(prefs().getBoolean("doremoveads", false));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.removeAdsButtonEdit).getVisibility());
    }

    @Test
    public void turningTheDeviceRelaysOutTheEditor() throws Exception { // J25
        // Built by hand rather than with openEditor because the controller is needed to deliver
        // configuration changes.
        ActivityController<EditActivity> controller =
                Robolectric.buildActivity(EditActivity.class, share("image/jpeg", image("a.jpg", 400, 300))).setup();
        EditActivity editor = controller.get();
        waitUntil(() -> session(editor).getMediaCount() > 0);
        idle(100);
        LinearLayout bar = editor.findViewById(R.id.bottomButtonsLayout);

        // setQualifiers changes the resources' configuration and configurationChange delivers a
        // copy of it. The same activity instance must come back and the same bar view must turn
        // vertical, so the editor handles rotation in place instead of being recreated; turning
        // back must restore horizontal.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(editor.getResources().getConfiguration()));
        assertEquals(LinearLayout.VERTICAL, bar.getOrientation());
        assertEquals(editor, controller.get());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(editor.getResources().getConfiguration()));
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
    }

    @Test
    public void settingsListEverySettingAndLockTheProOnes() { // J26, J29
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : SETTINGS)
            assertNotNull(key, settings.findPreference(key));
        for (String key : PRO_SETTINGS) {
            Preference preference = settings.findPreference(key);
            assertFalse(key, preference.isEnabled());
            assertTrue(key, preference.getTitle().toString().endsWith("(PRO)"));
        }
        // Dark mode is the one checked setting that stays usable while unpaid.
        assertTrue(settings.findPreference("darkmodeenabled").isEnabled());

        // The buy-PRO entry starts the same purchase flow, logged under the settings tag, and
        // leaves the app unpaid.
        click(settings.findPreference("buyproversionpref"));
        idle(200);
        assertTrue(logs("SettingsActivity").contains("SKU details response"));
        assertFalse(prefs().getBoolean("doremoveads", false));
    }

    @Test
    public void unhideAllShowsTheHiddenPresetsAgain() throws Exception { // J27
        prefs().edit().putBoolean("hidepreset3", true).putBoolean("hidepreset5", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings.findPreference("unhideallpresets"));
        assertEquals("All main presets are now visible again", lastToast());
        // Reading with default true proves every hidepreset key from 0 to 19 now holds an explicit
        // false, not only 3 and 5.
        for (int i = 0; i < 20; i++)
            assertFalse(prefs().getBoolean("hidepreset" + i, true));

        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        // presetViews is the editor's private list of preset views, read by reflection; indexes 3
        // and 5 must show again.
        List<View> presets = org.robolectric.util.ReflectionHelpers.getField(editor, "presetViews");
        assertEquals(View.VISIBLE, presets.get(3).getVisibility());
        assertEquals(View.VISIBLE, presets.get(5).getVisibility());
    }

    @Test
    public void chosenSaveFoldersAreStoredAndTheNextSaveGoesThere() throws Exception { // J28
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tree URIs on the primary external storage volume, whose document ids map onto paths
        // under Environment.getExternalStorageDirectory().
        Uri imageTree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:DCIM/Reef");
        Uri videoTree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies/Dives");

        click(settings.findPreference("pickimgsavelocation"));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The preference starts a wrapper intent carrying the tree request in EXTRA_INTENT, so the
        // action is read from the inner intent; the result is delivered against the outer one.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(imageTree));
        // A cancelled image pick is not taken for the video pick that follows.
        click(settings.findPreference("pickimgsavelocation"));
        pick = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        click(settings.findPreference("pickvidsavelocation"));
        pick = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(videoTree));

        String storage = Environment.getExternalStorageDirectory().getPath();
        // Each pick stores two values: the file path with a trailing slash, so primary:DCIM/Reef
        // becomes <storage>/DCIM/Reef/, and the tree URI string.
        assertEquals(storage + "/DCIM/Reef/", prefs().getString("imgsaveloc", null));
        assertEquals(imageTree.toString(), prefs().getString("imgsaveuri", null));
        assertEquals(storage + "/Movies/Dives/", prefs().getString("vidsaveloc", null));
        assertEquals(videoTree.toString(), prefs().getString("vidsaveuri", null));
        // A tree with no file path is not stored.
        click(settings.findPreference("pickimgsavelocation"));
        pick = shadowOf(settings).getNextStartedActivityForResult();
        // A tree from another provider, with no primary: path, leaves the image folder at the
        // earlier pick.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.example.cloud.documents", "root")));
        assertEquals(storage + "/DCIM/Reef/", prefs().getString("imgsaveloc", null));

        StorageDocumentsProvider.install();
        EditActivity editor = openEditor(share("image/jpeg", image("a.jpg", 400, 300)));
        // The saved image must land in the chosen folder as its only file.
        editor.findViewById(R.id.saveImageButton).performClick();
        waitUntil(() -> "Saved".equals(lastToast()));
        assertEquals(1, new File(storage, "DCIM/Reef").list().length);
        // The video is saved with the same button; showedToast is used because a later toast could
        // replace the latest one before the check.
        editor = openEditor(share("video/mp4", video("dive.mp4")));
        editor.findViewById(R.id.saveImageButton).performClick();
        waitUntil(() -> ShadowToast.showedToast("Video saved successfully"));
        assertEquals(1, new File(storage, "Movies/Dives").list().length);
    }
}
