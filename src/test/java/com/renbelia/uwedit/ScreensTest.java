/*
 * Opens the main screen, the editor on a shared JPEG, and the settings screen at a phone-sized
 * portrait configuration, and checks that each shows its key views. isShown is true only when the
 * view and every ancestor are visible and attached, so a control hidden by any parent fails.
 * Settings passes once its list adapter holds more than five entries.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each screen opens, as the phone opens it, and shows its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class ScreensTest extends AppTestSupport {

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.loadImgLayout, R.id.loadImgMultiImgView, R.id.loadVidImgView,
                R.id.loadVidMultiImgView, R.id.settingsButtonMain, R.id.removeAdsButtonMain, R.id.versionNameTextView})
            assertTrue(main.findViewById(id).isShown());

        EditActivity editor = openEditor(share("image/jpeg", image("reef.jpg", 400, 300)));
        for (int id : new int[]{R.id.imageEditView, R.id.saveImageButton, R.id.openButton, R.id.presetsButton,
                R.id.adjustmentsButton, R.id.presetsLayout, R.id.undoAllImageButton, R.id.showOriginalImageButton})
            assertTrue(editor.findViewById(id).isShown());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.getListView().getAdapter().getCount() > 5);
    }
}
